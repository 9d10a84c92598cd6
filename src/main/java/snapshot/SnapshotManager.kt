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
                AuthTokenManager.authenticate2(ctx, object : app.auth.AuthenticationCallback {
                    override fun onAuthenticationSuccess(token: String) {
                        block()
                    }

                    // On failure the block is never run, so the caller receives only this error.
                    override fun onAuthenticationFailed(e: Exception) {
                        callback.onError(SnapshotException("Authentication failed", e))
                    }
                })
            } ?: run {
                block()
            }
        }
    }



     fun retrieveOwnershipList(userIds: List<String>, callback: SnapshotCallback<OwnershipResponse>) {
        CoroutineScope(scope.secondaryScope).launch {
            runWithContext(callback) {
                // An empty list is reported through the callback and no request is sent.
                if (userIds.isEmpty()) {
                    callback.onError(SnapshotException("List should not be empty"))
                } else {
                    val request = OwnershipRequest(userIds)

                    val call = api!!.verifyOwnership(userId!!, request)
                    call.enqueue(VerifyOwnershipCallback(callback))
                }
            }
        }

    }

    var config: VideoProcessor? = null

    /**
     * Read once at construction. Every API call uses this stored value rather than a fresh lookup.
     */
    var userId: String? = InstanceIdProvider.getInstanceId(context)
    var authToken: String? = AuthTokenHelper.getAuthToken(context)
    var api: SnapshotApi? = ServiceLocator.instance.getService(SnapshotApi::class.java)
    val scope=LazyServices()


}
