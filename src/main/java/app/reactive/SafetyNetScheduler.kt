/*
 * Arms or cancels two WorkManager jobs that wait for changes in the shared image and video
 * MediaStore collections. It also stores two retrospective-scan switches in PreferenceStore.
 * schedule is the single entry point for both jobs; this object only writes the switches and never
 * reads them.
 */
package app.reactive

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.sdk.Lorberio
import com.lorberio.lib.react.ProcessImageWorker
import com.lorberio.lib.react.ProcessVideoWorker
import preferences.PreferenceStore

/**
 * Schedules the reactive listeners: one content-URI-triggered job per media collection, under the
 * unique names Lorberio.cancelReactiveWork() cancels. Each job re-arms itself through schedule().
 */
internal object SafetyNetScheduler {

    /**
     * Persists whether the retrospective image scan is on.
     */
    fun setImageRetrospectiveEnabled(context: Context, enabled: Boolean) {
        // Stored as the string true or false, not as a boolean.
        PreferenceStore.getInstance(context).putString("srl_image_retrospective_enabled", enabled.toString())
    }

    /**
     * Persists whether the retrospective video scan is on.
     */
    fun setVideoRetrospectiveEnabled(context: Context, enabled: Boolean) {
        PreferenceStore.getInstance(context).putString("srl_video_retrospective_enabled", enabled.toString())
    }

    /**
     * enabled: (re)arms both listeners, replacing any armed one; false cancels them. Content-URI
     * triggers exist from API 24 only.
     */
    fun schedule(context: Context, enabled: Boolean) {
        val workManager = WorkManager.getInstance(context)
        // Cancelling works on every API level and leaves the stored retrospective switches
        // untouched.
        if (!enabled) {
            workManager.cancelUniqueWork("srl_reactive_image_listening")
            workManager.cancelUniqueWork("srl_reactive_video_listening")
            return
        }
        // Below API 24, enabling does nothing: no job is enqueued and jobs already armed are not
        // touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        // The onboarding capture is skipped by the workers.
        val input = workDataOf("onboardingUri" to (Lorberio.instance?.lastUri?.toString() ?: ""))

        // Because descendants are included, a change to any item under the collection URI also
        // fires the job. The input carries the last URI of the Lorberio instance, or an empty
        // string when there is no instance or no URI.
        val imageRequest = OneTimeWorkRequest.Builder(ProcessImageWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
                    .build()
            )
            .setInputData(input)
            .build()
        // REPLACE cancels a job already armed under this name, so repeated calls leave one job per
        // collection.
        workManager.enqueueUniqueWork("srl_reactive_image_listening", ExistingWorkPolicy.REPLACE, imageRequest)

        val videoRequest = OneTimeWorkRequest.Builder(ProcessVideoWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
                    .build()
            )
            .setInputData(input)
            .build()
        // Same input and policy as the image job. The two names are independent, so either job can
        // fire without the other.
        workManager.enqueueUniqueWork("srl_reactive_video_listening", ExistingWorkPolicy.REPLACE, videoRequest)
    }
}
