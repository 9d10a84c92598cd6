package snapshot

import android.content.Context
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media.LazyServices
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.OwnershipRequest
import com.lorberio.lib.snapshot.api.OwnershipResponse
import com.lorberio.lib.snapshot.api.SnapshotApi
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import video.processing.VideoProcessor

/**
 * Main entry point for interacting with the Snapshot API.
 */
class SnapshotManager(context: Context) {

    // Utility interface for listening to progress/completion status of an operation
    interface ProgressListener {
        fun onProgress(progress: Float)
        fun onComplete()
        fun onError(error: Throwable)
    }

    /**
     * Held as the application context so the manager does not keep an Activity alive. If this is
     * null, every call skips authentication.
     */
    var appContext: Context? = context.applicationContext

    // Authenticates with the stored context before running the block; without a context the block runs directly
    fun <T> runWithContext(callback: SnapshotCallback<T>, block: () -> Unit) {
        synchronized(this) {
            appContext?.let { ctx ->
                // authenticate2 runs the block once its token request is done, whatever the outcome.
                AuthTokenManager.authenticate2(ctx) {
                        block()
                }
            } ?: run {
                block()
            }
        }
    }



     fun retrieveOwnershipList(userIds: List<String>, callback: SnapshotCallback<OwnershipResponse>) {
        CoroutineScope(scope.getSecondary()).launch {
            runWithContext(callback) {
                // An empty list is reported through the callback and no request is sent.
                if (userIds.isEmpty()) {
                    callback.onError(SnapshotException("List should not be empty"))
                } else {
                    val request = OwnershipRequest(userIds)

                    val call = api!!.verifyOwnership(AuthTokenHelper.getAuthorizationHeader(appContext!!), request)
                    call.enqueue(VerifyOwnershipCallback(callback))
                }
            }
        }

    }

    /** Fetches the snapshot of the given content hash on the secondary dispatcher. */
    fun fetchSnapshot(contentHash: String, callback: SnapshotCallback<SnapshotFetchResponse>) {
        CoroutineScope(scope.getSecondary()).launch {
            getSnapshotByHashCoroutine(callback, contentHash)
        }
    }

    var config: VideoProcessor? = null

    /**
     * Read once at construction. Every API call uses this stored value rather than a fresh lookup.
     */
    var userId: String? = InstanceIdProvider.getOrCreateInstanceId(context)
    // The user's secret code, which is the instance id (as the secret code screen shows it).
    var authToken: String? = InstanceIdProvider.getOrCreateInstanceId(context)
    internal var api: SnapshotApi? = ServiceLocator.instance.getService(SnapshotApi::class.java)
    val scope=LazyServices()


}
