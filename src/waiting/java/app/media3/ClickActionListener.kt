package app.media3

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cai.acquisition.CloudStorageApps
import app.gallery.GalleryItem
import app.media.MediaEntry
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.consent.OnboardingSecretCodeActivity
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity
import app.snapshot.SnapshotFragment

// onboardingSecretCodeExportButtonClickListener and secretCodeExportButtonClickListener are in the
// build's part of this file, src/main/java/app/media3/ClickActionListener.kt.

/**
 * The completion flag is stored before the continuation runs, so whatever the caller does next
 * already sees the snapshot flow as completed.
 */
private val shareSnapshotCodePromptNegativeClickListener =
        { fragment: SnapshotFragment, continuation: () -> Unit, v: View? ->
            FirebaseAnalytics.getInstance(fragment.requireContext())
                    .logEvent("snapshot_code_prompt_shown", Bundle().apply {
                        putString("action", "negative")
                    })

            // Mark the snapshot flow as completed.
            fragment.settings.preferences.putBoolean("snapshot_completion", true)

            // Continue with the caller's action.
            continuation()
        }
