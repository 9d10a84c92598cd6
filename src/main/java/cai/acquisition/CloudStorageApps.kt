package cai.acquisition

/**
 * List of cloud storage app package names
 */
object CloudStorageApps {
    /**
     * Entries are Android package names and must match exactly.
     */
    val cloudStorageApps = listOf(
        "com.dropbox.android",
        "com.microsoft.skydrive",
        "com.google.android.apps.docs"
    )
}
