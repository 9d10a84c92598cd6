/*
 * Processes media in reactive mode through one shared metadata manager. startPolling readies a
 * looper and starts sensor polling, and processUri reads the item's MIME type, can check
 * eligibility, and sends JPEG images or 3GPP/MP4 videos to the manager's reactive processors.
 * Callers stop polling themselves through metadataManager once processing is done. sendHeartbeat
 * is a separate, blocking path that posts a heartbeat and stores the returned nonce.
 */
package app.reactive

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import app.auth.AuthTokenHelper
import app.core.ServiceLocator
import app.sdk.Lorberio
import com.lorberio.lib.ExecutionMode
import com.lorberio.lib.SrlMetadataManager
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.integrities.Heartbeat
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.safetynet.api.NonceResponse
import entities.HeartbeatRecord
import media.UriValidator
import preferences.PreferenceStore
import retrofit2.Response

class ReactiveMediaProcessor(context: Context) {

    /**
     * Public so callers, such as the broadcast receiver, can stop sensor polling after processUri.
     */
    val metadataManager = SrlMetadataManager(context, ExecutionMode.REACTIVE)

    fun sendHeartbeat(context: Context) {
        val apiServiceData = ServiceLocator.instance.retrofit.create(ApiServiceData::class.java)

        try {
            val heartbeat = Heartbeat()
            // execute() blocks the calling thread until the reply arrives, so this must run off
            // the main thread. Any exception is printed and swallowed, and in that case nothing is
            // stored.
            val response: Response<JSendResponse<NonceResponse>> = apiServiceData.sendHeartbeat(
                AuthTokenHelper.getAuthorizationHeader(context),
                heartbeat
            ).execute()

            // An unsuccessful response stores nothing. A successful one writes the nonce to
            // preferences and also, with the heartbeat's timestamp, to the heartbeat table.
            if (response.isSuccessful) {
                PreferenceStore.getInstance(context).putString("lorberio_heartbeat_nonce", response.body()!!.data!!.nonce)

                val database = SRLDatabase.getInstance(context)!!
                val heartbeatDao = database.getHeartbeatDao()
                val heartbeatToStore = HeartbeatRecord(response.body()!!.data!!.nonce, heartbeat.timestamp.time)

                "Nonce retrieved: ${heartbeatToStore.nonce}".logd()

                heartbeatDao.insert(heartbeatToStore)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startPolling() {
        if (Lorberio.instance == null) throw RuntimeException("Lorberio SDK has not been initialized. Reactive mode requires an active Lorberio Instance")

        // A looper is prepared only on API N and later, and only if this thread has none, because
        // preparing a second one throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
        }

        metadataManager.startSensorPolling()
    }

    fun isEligible(context: Context, uri: Uri, mimeType: String? = null): Boolean {
        val uriValidator = UriValidator()

        try {
            var mType = mimeType ?: getMimeType(context, uri)

            // Checks short-circuit in order: a non-blank type, a URI and media accepted by
            // UriValidator, then on API 23 and later both storage permissions granted. For
            // example, a blank type from getMimeType fails before the validator runs.
            return !mType.isBlank() && uriValidator.isValidUri(uri) && uriValidator.isValidMedia(context, uri, mType) &&
                    !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            )
        } catch (e: IllegalStateException) {
            // Any IllegalStateException raised during the checks, including the MIME lookup,
            // counts as ineligible instead of propagating.
            return false
        }
    }

    /**
     * Reads the MIME_TYPE column of the first row the content resolver returns for the URI. A null
     * cursor or an empty result gives "".
     */
    fun getMimeType(context: Context, uri: Uri): String {
        var mimeType = ""
        val projection = arrayOf(MediaStore.Images.ImageColumns.MIME_TYPE)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)

        if (cursor != null && cursor.moveToFirst()) {
            mimeType = cursor.getString(cursor.getColumnIndex(projection[0]))
        }

        cursor?.close()
        return mimeType
    }

    /**
     * The MIME type is looked up once and reused by isEligible. Without the flag, eligibility is
     * not checked. The result is true only for the three handled types, so image/png returns false
     * even when it is eligible.
     */
    fun processUri(context: Context, uri: Uri, isEligibilityChecked: Boolean = false): Boolean {
        val mimeType = getMimeType(context, uri)

        if (isEligibilityChecked && !isEligible(context, uri, mimeType)) return false

        return when (mimeType) {
            "image/jpeg" -> {
                "Processing image: ${uri}".logd()
                metadataManager.processImageReactive(uri)
                true
            }
            "video/3gpp", "video/mp4" -> {
                "Processing video: ${uri}".logd()
                metadataManager.processVideoReactive(uri)
                true
            }
            else -> false
        }
    }
}
