/*
 * Click handlers for dialogs and share actions. ClickActionListener runs an optional wrapped
 * listener and then dismisses its dialog; DialogFactory attaches one to each button it builds.
 * Each top-level lambda first logs a FirebaseAnalytics event and then acts. The two code-export
 * lambdas pass the code to UniqueCodeSharer with request code 2. exportSnapshottedCaiFile builds a
 * chooser limited to the packages in CloudStorageApps, or shows a toast when none match. The
 * snapshot prompt's negative handler stores a completion flag and then runs the caller's
 * continuation; ProceedClickListener exposes it as a View.OnClickListener.
 */
package app.media3

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import cai.acquisition.CloudStorageApps
import app.gallery.GalleryItem
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem as MediaEntry
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.consent.OnboardingSecretCodeActivity
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity
import java.io.File
import app.snapshot.SnapshotFragment

/**
 * The dialog is fixed at construction, so each instance belongs to exactly one dialog and one
 * button.
 */
class ClickActionListener(private val onClickListener: View.OnClickListener?,
                          private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The wrapped listener runs while the dialog is still showing. When it is null, the click
        // only dismisses the dialog.
        onClickListener?.onClick(v)
        dialog.dismiss()
    }

}

// The OnClickListener for exporting the secret code in the OnboardingSecretCodeActivity.
val onboardingSecretCodeExportButtonClickListener =
        { activity: OnboardingSecretCodeActivity, secretCodeActivity: OnboardingSecretCodeActivity, view: View ->
            FirebaseAnalytics.getInstance(activity)
                .logEvent("code_exported", Bundle().apply {
                    // Both export paths log the same event name; this value tells the onboarding
                    // export apart from the settings export.
                    putString("screen", "onboarding")
                })
            UniqueCodeSharer.shareUniqueCode(activity, "com.lorberio.lorberioCapture.fileprovider", activity,
                    secretCodeActivity.secretCode,
                    secretCodeActivity.getString(R.string.code_export_title), 2)
            Unit
        }

// The OnClickListener for exporting the secret code in the SecretCodeActivity.
val secretCodeExportButtonClickListener =
        { activity: SecretCodeActivity, code: String, view: View ->
            FirebaseAnalytics.getInstance(activity.applicationContext)
                .logEvent("code_exported", Bundle().apply {
                    // Same event as the onboarding export, with the settings screen as its origin.
                    putString("screen", "settings")
                })
            UniqueCodeSharer.shareUniqueCode(activity.applicationContext, "com.lorberio.lorberioCapture.fileprovider",
                    activity, code, activity.getString(R.string.code_export_title), 2)
            Unit
        }

/**
 * FileProvider.getUriForFile throws if the path is outside the directories configured for this
 * authority, so the path must lie under one of them.
 */
internal val exportSnapshottedCaiFile = { activity: DradeTorActivity, path: String ->
    FirebaseAnalytics.getInstance(activity)
            .logEvent("provenance_share", null)

    // Shared through the app's FileProvider: a file:// stream is refused from API 24.
    val uri = FileProvider.getUriForFile(activity, "com.lorberio.lorberioCapture.fileprovider", File(path))

    // Only apps whose package is in the CloudStorageApps list are offered as share targets.
    val appContext = activity.applicationContext
    val targetShareIntents: MutableList<Intent> = ArrayList()
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/*"
    val resInfos = appContext.packageManager.queryIntentActivities(shareIntent, 0)
    if (resInfos.isNotEmpty()) {
        // Candidates come from every activity that handles a plain image send, in the order
        // queryIntentActivities returns them.
        for (resInfo in resInfos) {
            val packageName = resInfo.activityInfo.packageName
            // This is an exact package-name match, so a package missing from the list is never
            // offered even if it can receive images.
            if (CloudStorageApps.cloudStorageApps.contains(packageName)) {
                val intent = Intent(Intent.ACTION_SEND).apply {

                    // Construct an Intent as normal, specifying *this* package name.
                    component = ComponentName(packageName, resInfo.activityInfo.name)
                    type = "image/*"

                    // Attach the URI of the file as an extra, readable by the target.
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this grant, the chosen app would be refused when it opens the
                    // content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // Also, specifically set the target package.
                    setPackage(packageName)
                }
                targetShareIntents.add(intent)
            }
        }
    }
    var chooserIntent: Intent? = null
    if (targetShareIntents.isNotEmpty()) {
        // The first match becomes the chooser's main intent. For example, with matches A, B and C,
        // A is the main target and B and C are added as initial intents.
        chooserIntent = Intent.createChooser(
                targetShareIntents.removeAt(0), "Share CAI file")

        // Offer the remaining targets as initial intents of the chooser.
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toTypedArray<Parcelable>())
    }
    if (chooserIntent != null) {
        activity.startActivity(chooserIntent)
    } else {
        // This is reached when no installed package matches the list, including when no activity
        // handles the image send at all.
        Toast.makeText(activity, R.string.toast_cai_share_unavailable, Toast.LENGTH_LONG)
                .show()
    }
    Unit
}

/**
 * Opens a fresh DradeTorActivity for the entry, passing it as a GalleryItem under the "item" extra
 * and starting it in a new task.
 */
private val playSimilarImageClickListener =
        { activity: DradeTorActivity, item: MediaEntry ->
            val intent = Intent(activity, DradeTorActivity::class.java)
            intent.putExtra("item", GalleryItem(item))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            Unit
        }

/**
 * The flag is written before the continuation runs, so the caller's action already sees the
 * snapshot flow as completed.
 */
private val shareSnapshotCodePromptNegativeClickListener =
        { fragment: SnapshotFragment, continuation: () -> Unit, v: View? ->
            FirebaseAnalytics.getInstance(fragment.requireContext())
                    .logEvent("snapshot_code_prompt_shown", Bundle().apply {
                        putString("action", "negative")
                    })

            // Mark the snapshot flow as completed.
            fragment.analytics.preferences.putBoolean("snapshot_completion", true)

            // Continue with the caller's action.
            continuation()
        }

/** The unique-code reprompt's negative button: the listener above as a click listener. */
class ProceedClickListener(private val fragment: SnapshotFragment, private val continuation: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = shareSnapshotCodePromptNegativeClickListener(fragment, continuation, v)
}
