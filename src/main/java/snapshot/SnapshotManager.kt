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
import com.lorberio.lib.snapshot.api.GranularityResponse
import com.lorberio.lib.snapshot.api.SnapshotCreateRequest
import com.lorberio.lib.snapshot.api.SnapshotResponse
import com.lorberio.lib.snapshot.api.SnapshotUpdateRequest
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection
import java.util.UUID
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
                // authenticate runs the block once its token request is done, whatever the outcome.
                AuthTokenManager.authenticate(ctx) {
                        block()
                }
            } ?: run {
                block()
            }
        }
    }



     fun retrieveOwnershipList(userIds: List<String>, callback: SnapshotCallback<OwnershipResponse>) {
        CoroutineScope(dispatchers.getSecondary()).launch {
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
        CoroutineScope(dispatchers.getSecondary()).launch {
            getSnapshotByHashCoroutine(callback, contentHash)
        }
    }

    /** Fetches the granularity choices of the given content hash. */
    fun getGranularity(contentHash: String, callback: SnapshotCallback<GranularityResponse>) {
        CoroutineScope(dispatchers.getSecondary()).launch {
            getGranularitiesCoroutine(callback, contentHash)
        }
    }

    /** Creates the snapshot of the selection's file with its location and time choices. */
    fun createSnapshot(selection: SnapshotSelection, callback: SnapshotCallback<SnapshotResponse>) {
        CoroutineScope(dispatchers.getSecondary()).launch {
            createSnapshotCoroutine(callback, selection.file!!,
                SnapshotCreateRequest(contentHash!!, selection.locationId!!, selection.timestampId!!))
        }
    }

    /** Updates the selection's snapshot to its location and time choices. */
    fun updateSnapshot(selection: SnapshotSelection, callback: SnapshotCallback<SnapshotFetchResponse>) {
        CoroutineScope(dispatchers.getSecondary()).launch {
            runWithContext(callback) {
                api!!.updateSnapshot(AuthTokenHelper.getAuthorizationHeader(appContext!!), selection.snapshotId!!,
                    SnapshotUpdateRequest(selection.locationId!!, selection.timestampId!!)).enqueue(UpdateSnapshotCallback(callback))
            }
        }
    }

    /** Deletes the snapshot with the given id. */
    internal fun deleteSnapshot(snapshotId: UUID, callback: SnapshotCallback<JSendResponse<Any>>) {
        CoroutineScope(dispatchers.getSecondary()).launch {
            deleteSnapshotCoroutine(callback, snapshotId)
        }
    }

    var videoProcessor: VideoProcessor? = null

    /** The content hash of the sheet this manager serves (its presenter's session key). */
    var contentHash: String? = null

    /**
     * Read once at construction. Every API call uses this stored value rather than a fresh lookup.
     */
    var userId: String? = InstanceIdProvider.getOrCreateInstanceId(context)
    // The user's secret code, which is the instance id (as the secret code screen shows it).
    var authToken: String? = InstanceIdProvider.getOrCreateInstanceId(context)
    internal var api: SnapshotApi? = ServiceLocator.instance.getService(SnapshotApi::class.java)
    val dispatchers=LazyServices()


}
