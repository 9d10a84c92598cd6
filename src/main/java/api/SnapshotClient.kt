package api

import android.content.Context

/** Made by the watermark path (SnapshotFragment) and not used further. */
class SnapshotClient(context: Context)
