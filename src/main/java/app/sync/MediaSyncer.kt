/*
 * Sends stored sync records to the server, deleting each one once the server gives a final answer.
 * syncPending pages through records, rebuilds each one with SyncRecordMapper, authenticates, and
 * then sends it with the stored headers plus an Authorization header. For the media metadata
 * paths, it also broadcasts a synced or failed intent to the app's own package. The context,
 * client and DAO must be set before any method runs.
 */
package app.sync

import android.content.Context
import android.content.Intent
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import app.broadcast.broadcastToOwnPackage
import app.sync.SyncRecordMapper.fromSyncRecord
import app.sdk.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import records.SyncRecordDao
import java.io.IOException

class MediaSyncer {
    lateinit var context: Context

    lateinit var okHttpClient: OkHttpClient

    lateinit var syncRecordDao: SyncRecordDao

    @Synchronized
    fun syncPending() {
        // Paging cursor. It starts at 0 and moves to the id of every record handled, whether that
        // record was deleted or kept.
        var lastReadId = 0L
        do {
            val batch = syncRecordDao.listAfter(lastReadId, 10)
            batch.forEach { syncRecord ->
                fromSyncRecord(context, syncRecord)
                    .also { entity ->
                        AuthTokenManager.authenticate(context) {
                            synchronized(this) {
                                val body =
                                    entity
                                        .signingPayload()
                                        .toRequestBody(JSON_MEDIA_TYPE)
                                val request =
                                    Request
                                        .Builder()
                                        .url(entity.path())
                                        .method(entity.method!!, body)
                                        .apply {
                                            // Stored headers go in first, so the header call below
                                            // replaces any stored Authorization value with the
                                            // current one.
                                            entity.headers.forEach { (headerName, headerValue) ->
                                                addHeader(headerName!!, headerValue!!)
                                            }
                                            header("Authorization", AuthTokenHelper.getAuthorizationHeader(context))
                                        }.build()

                                // An IOException returns before the delete, so the record stays
                                // for a later run.
                                try {
                                    okHttpClient.newCall(request).execute().use { response ->
                                        // Other failures keep the record for a later attempt.
                                        if (response.isSuccessful.not() && response.code !in PERMANENT_FAILURE_CODES) {
                                            return@synchronized
                                        }

                                        // Only the two metadata endpoints produce broadcasts.
                                        // Records on any other path are deleted without notice.
                                        val path = entity.path()
                                        val notifyOnResult =
                                            path.contains("/v1/media/video/metadata") ||
                                                path.contains("/v1/media/image/metadata")
                                        if (notifyOnResult) {
                                            if (response.isSuccessful) {
                                                broadcastToOwnPackage(
                                                    context,
                                                    Intent(context.getString(R.string.srl_item_synced)).apply {
                                                        putExtra("contentHash", entity.contentHash())
                                                    },
                                                )
                                            } else {
                                                // Reached only for a code in
                                                // PERMANENT_FAILURE_CODES. For example, 409 reports
                                                // CONFLICT and 404 reports UNKNOWN.
                                                notifySyncFailed(response.code, entity.contentHash())
                                            }
                                        }
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    return@synchronized
                                }

                                // Reached after a 2xx response or a permanent failure code. The
                                // transient-failure and IOException paths both return before this
                                // line.
                                syncRecordDao.delete(syncRecord)
                            }
                        }
                    }
                lastReadId = syncRecord.id
            }

            // Only an empty page ends the loop. Any non-empty page leads to another read after its
            // last id.
            if (batch.isEmpty()) lastReadId = -1
        } while (lastReadId > 0)
    }

    /**
     * True while the DAO counts any stored record, including ones already tried and kept.
     */
    fun hasPendingRecords(): Boolean = syncRecordDao.count != 0

    fun notifySyncFailed(
        code: Int,
        contentHash: String,
    ) {
        // Codes other than 403 and 409, such as 400 or 422, report UNKNOWN.
        val reason =
            when (code) {
                403 -> "FORBIDDEN"
                409 -> "CONFLICT"
                else -> "UNKNOWN"
            }
        broadcastToOwnPackage(
            context,
            Intent(context.getString(R.string.srl_item_sync_failed)).apply {
                putExtra("contentHash", contentHash)
                putExtra("reason", reason)
            },
        )
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

        /**
         * A non-2xx code in this list still deletes the record. Other non-2xx codes, such as 500,
         * keep it.
         */
        private val PERMANENT_FAILURE_CODES = listOf(400, 403, 404, 405, 409, 422)
    }
}
