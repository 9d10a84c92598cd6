/*
 * Runs one SafetyNet attestation and reports the outcome only through callback. Every failure,
 * whether synchronous or asynchronous, becomes safetyNetFailure.
 */
package attestation

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import app.auth2.StringProvider
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetClientStandIn

/**
 * Asks Play services SafetyNet to attest a nonce (here SHA-256 of server nonce and public key) with
 * the SDK's SafetyNet API key (field 3 of the string provider), and hands the JWS statement, or a
 * failure, to [callback].
 */
class SafetyNetClient {
    /**
     * Must be set before attest. If it is not, the access throws inside the try and is reported as
     * a failure.
     */
    lateinit var context: Context
    /**
     * With no callback set, failures are only logged and a success is dropped.
     */
    var callback: SafetyNetListener? = null
    var authInfoProvider: StringProvider? = null

    fun attest(nonce: ByteArray) {
        try {
            // Without Google Play services (its attestation service can't be had here) the stand-in
            // client (stubs/) answers.
            val hasPlayServices = try {
                // Whether the Play services package is present decides which client answers; a
                // missing package is not itself a failure.
                context.packageManager.getPackageInfo("com.google.android.gms", 0); true
            } catch (e: PackageManager.NameNotFoundException) { false }
            (if (hasPlayServices) SafetyNet.getClient(context) else SafetyNetClientStandIn(context))
                .attest(nonce, authInfoProvider!!.getString(3))
                .addOnSuccessListener { response ->
                    val jws = response.jwsResult
                    // A success without a JWS string is treated as a failure.
                    if (jws != null) callback?.safetyNetSuccess(jws) else callback?.safetyNetFailure()
                }
                .addOnFailureListener { e ->
                    Log.e("SafetyNetClient", "attestation failed", e)
                    callback?.safetyNetFailure()
                }
        } catch (e: Exception) {
            // No Play services client or no API key: attestation cannot run.
            Log.e("SafetyNetClient", "attestation unavailable", e)
            // Covers only setup errors, such as a null authInfoProvider. The listeners above run
            // later, outside this try.
            callback?.safetyNetFailure()
        }
    }
}
