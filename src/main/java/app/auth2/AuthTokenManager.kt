/*
 * Gets an auth token on demand. When AuthTokenHelper already returns a non-empty header, it skips
 * the request. Otherwise it hashes the instance id, config string 1 and the manifest API key,
 * sends the request synchronously, and then either stores the returned token and SDK version in
 * PreferenceStore or removes the stored keys after a failed response. The only method is
 * synchronized on the object, so concurrent callers run one at a time and their requests never
 * overlap.
 */
package app.auth2

import android.content.Context
import android.content.pm.PackageManager
import app.auth.AuthTokenHelper
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media.HashUtils
import preferences.PreferenceStore
import com.lorberio.lib.json.authentication.AuthenticationRequest
import com.lorberio.lib.json.authentication.TokenData
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import java.io.IOException
import java.nio.charset.Charset

/**
 * AuthTokenManager contains all the logic needed to process authorization through bundled
 * meta-data.
 */
object AuthTokenManager {

    /**
     * authenticate requests an auth token unless one is already stored and invokes [callback]
     * once it is done, whether or not the request succeeded.
     */
    @JvmStatic
    @Synchronized
    fun authenticate(context: Context, callback: () -> Unit) {
        val authToken = AuthTokenHelper.getAuthorizationHeader(context)
        if (authToken.isNotEmpty()) {
            callback()
        } else {
            val instanceId = InstanceIdProvider.getOrCreateInstanceId(context)
            val serviceLocator = ServiceLocator.instance
            // The config and the manifest meta-data entry must both be present. Each is checked
            // with !! before the try block, so a missing one throws here and the callback does not
            // run.
            val provider = serviceLocator.config!!
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val apiKey = appInfo.metaData.getString("com.lorberio.lib.apikey")!!
            // The header is the hash of instanceId, config field 1 and apiKey, joined in that
            // order and encoded with the platform default charset.
            val authenticationHeader = HashUtils.hash(
                ("$instanceId${provider.getString(1)}$apiKey").toByteArray(Charset.defaultCharset())
            )
            val request = AuthenticationRequest(
                authenticationHeader,
                instanceId,
                apiKey,
                "1.15.1",
                serviceLocator.authToken.orEmpty(),
                serviceLocator.packageName.orEmpty()
            )

            try {
                val service = serviceLocator.getService(ApiServiceData::class.java)
                val call = service.authenticate(request)
                // execute() blocks the calling thread until the response arrives, and the object
                // lock stays held the whole time.
                val response = call.execute()
                if (Results.isSuccess(response)) {
                    // Each !! assumes that a successful response carries a JSend body whose data
                    // is a TokenData with a non-null token. An exception thrown here is not
                    // caught, but the finally block still runs.
                    val token = ((response.body()!! as JSendResponse<*>).data!! as TokenData).token!!
                    PreferenceStore.getInstance(context).putString("lorberio_auth_token", token)
                    // The stored version is the same literal sent in the request.
                    PreferenceStore.getInstance(context).putString("lorberio_sdk_version", "1.15.1")
                } else {
                    PreferenceStore.getInstance(context).remove("lorberio_instance_id")
                    PreferenceStore.getInstance(context).remove("lorberio_auth_token")
                    PreferenceStore.getInstance(context).remove("lorberio_sdk_version")
                }
            } catch (je: IOException) {
                je.printStackTrace()
            } finally {
                // The callback runs after success, a failed response or an IOException, which is
                // only printed. Every call that reaches the network step therefore gets its
                // callback.
                callback()
            }
        }
    }
}
