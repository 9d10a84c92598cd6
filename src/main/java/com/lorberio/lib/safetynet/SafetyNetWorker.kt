/*
 * Makes sure the device has an Android Keystore signing key that the backend has accepted, and
 * runs as a WorkManager coroutine worker. doWork checks the active key alias and the rekey flag.
 * If a usable key exists, it only finishes registration when that is still pending. Otherwise it
 * authenticates, fetches a nonce, creates a key under the other alias, attests SHA-256(nonce ||
 * public key) through SafetyNet, submits the JWS and registers the certificate chain. Each path
 * resolves to one Boolean, which becomes Result.success or Result.retry, and the
 * SAFETYNET_KEY_REGISTERED preference carries registration state between runs.
 */
package com.lorberio.lib.safetynet

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.safetynet.api.DeviceRegistration
import com.lorberio.lib.safetynet.api.SafetyNetRequest
import security.KeyPairFactory
import app.core.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import preferences.PreferenceStore
import app.auth.ActiveKeyAlias
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import attestation.SafetyNetClient
import attestation.SafetyNetListener
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey

/**
 * A new instance is created for each run, so the fields and the mutex hold state for a single
 * execution only.
 */
class SafetyNetWorker(appContext: Context, workerParameters: WorkerParameters)
    : CoroutineWorker(appContext, workerParameters) {

    /**
     * Set at the start of doWork and read later by SafetyNetCallback, so no helper may run before
     * doWork assigns it.
     */
    internal lateinit var api: ApiServiceData
    lateinit var handlerThread : HandlerThread
    /**
     * Scoped to this worker instance, so it only serializes nonce requests made by this instance.
     */
    private val nonceLock = Mutex()

    override suspend fun doWork(): Result {
        return coroutineScope {
            api = ServiceLocator.instance.getService(ApiServiceData::class.java)

            handlerThread = HandlerThread("SNThread")
            handlerThread.start()

            val handler = Handler(handlerThread.looper)

            // A missing preference counts as false, so a fresh install never forces a rekey.
            val rekeyRequired =  PreferenceStore.getInstance(applicationContext).get("SAFETYNET_REKEY_REQUIRED") ?: false;

            // No alias yet (first run) means no key: the attestation branch creates the first one.
            val activeKeyAlias = ActiveKeyAlias.getActiveKeyAlias(applicationContext)
            // Every branch below must resume this continuation exactly once, because doWork stays
            // suspended until it does.
            val success = suspendCoroutine<Boolean> {
                val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
                ks.load(null)

                // The existing key is kept only when the alias is known, the keystore still holds
                // it and no rekey was requested. Any other case, including a first run, goes to
                // attestation.
                if(activeKeyAlias != null && ks.containsAlias(activeKeyAlias) && !rekeyRequired) {
                    // Registration is retried only when the stored value equals false. A value
                    // that was never written resumes with true.
                    if (PreferenceStore.getInstance(applicationContext).get("SAFETYNET_KEY_REGISTERED") == false && !rekeyRequired) {
                        // register
                        it.resume(registerDevice())
                    } else it.resume(true)
                } else {
                    // launch runs inside the coroutineScope of doWork, so the worker cannot finish
                    // before this nonce flow resumes.
                    AuthTokenManager.authenticate(applicationContext) {
                        launch {
                            // the nonce request is serialized on the worker instance
                            it.resume(nonceLock.withLock {
                                requestNonce()
                            })
                        }
                    }
                }
            }

            if (success) {
                Result.success()
            } else {
                Result.retry()
            }
        }
    }

    /**
     * A non-successful response, a thrown exception and a missing body or nonce (which makes the
     * !! throw) all end as false.
     */
    suspend fun requestNonce(): Boolean {
        var registeredKey: Boolean;
        try {
            val response = api.requestAttestationNonce(AuthTokenHelper.getAuthorizationHeader(applicationContext)).execute()
            if(response.isSuccessful) {
                registeredKey = runSafetyNetTest(response.body()!!.data!!.nonce);
            } else {
                registeredKey = false;
            }

        } catch(e: Exception) {
            registeredKey = false;
        }

        return registeredKey;
    }

    /**
     * This continuation is resumed by SafetyNetCallback on success or failure, or directly with
     * false from the catch block.
     */
    suspend fun runSafetyNetTest(nonce: String): Boolean = suspendCoroutine {
        val safetyNetClient = SafetyNetClient()
        val callback = SafetyNetCallback(it, this@SafetyNetWorker)

        safetyNetClient.context = applicationContext
        safetyNetClient.callback = callback
        safetyNetClient.authInfoProvider = ServiceLocator.instance.config
        try {
            // Malformed Base64 throws IllegalArgumentException here, which the catch turns into
            // false.
            val nonceBytes = Base64.decode(nonce, Base64.NO_WRAP)

            val activeKeyAlias = ActiveKeyAlias.getActiveKeyAlias(applicationContext)
            // Switches between two aliases so the new key never overwrites the current one. For
            // example, an active primary alias gives the alt alias, and a null or alt alias gives
            // the primary one.
            val newKeyAlias = if (activeKeyAlias == "srl_persistent_signature_key")
                            "srl_persistent_signature_alt_key"
                         else
                             "srl_persistent_signature_key"

            val keyPair = KeyPairFactory.generateAndStoreKeyPair(applicationContext, newKeyAlias, nonce)
            val pubKey = keyPair.public.encoded

            // the attested value is SHA-256(nonce || public key)
            val digestInput = ByteArrayOutputStream()
            digestInput.write(nonceBytes)
            digestInput.write(pubKey)
            // The digest input is the decoded nonce bytes followed by the encoded public key, so
            // the server can tie the attestation to this exact key.
            safetyNetClient.attest(MessageDigest.getInstance("SHA-256").digest(digestInput.toByteArray()))

            // Marks the key as unregistered while the SafetyNet result is still pending. The
            // success path calls registerDevice, which overwrites this value.
            PreferenceStore.getInstance(applicationContext).put("SAFETYNET_KEY_REGISTERED", false.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            it.resume(false)
        }
    }


    /**
     * Throws instead of returning false when no active alias exists or the keystore lacks the key.
     * It returns false only when the upload fails.
     */
    fun registerDevice(): Boolean {
        val activeKeyAlias = ActiveKeyAlias.getActiveKeyAlias(applicationContext)!!
        val sdk = Build.VERSION.SDK_INT
        val strongBoxEnabled =
            if (sdk >= Build.VERSION_CODES.P)
                // FEATURE_STRONGBOX_KEYSTORE exists from API 28, so older devices report false.
                applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
            else false
        // KeyInfo is only available from API 23, so older devices report the key as not being in
        // secure hardware.
        val keyInSecureHardware = if (sdk >= Build.VERSION_CODES.M) {
            val factory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
            val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            if (!ks.containsAlias(activeKeyAlias))
                throw RuntimeException("Persistent Key Missing")

            val privateKey = ks.getKey(activeKeyAlias, null) as PrivateKey
            val keyInfo = factory.getKeySpec(privateKey, KeyInfo::class.java)
            keyInfo.isInsideSecureHardware
        } else false

        val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        val certs = ks.getCertificateChain(activeKeyAlias)
        val keyCertChain:MutableList<String> = mutableListOf()
        for(cert in certs) {
            val sb = StringBuilder()
            sb.append("-----BEGIN CERTIFICATE-----\n")
            val base64cert = Base64.encodeToString(cert.encoded, Base64.NO_WRAP)
            // Base64 is split into 64-character PEM lines, and partial windows are allowed. For
            // example, 1000 characters give 15 full lines of 64 and a last line of 40.
            val nChar = 64

            sb.append(
                base64cert.windowed(
                    nChar,
                    nChar,
                    true
                ).joinToString(separator = "\n")
            ).append("\n-----END CERTIFICATE-----");
            keyCertChain.add(sb.toString())
        }


        val registration = DeviceRegistration(
            keyCertChain,
            keyInSecureHardware,
            strongBoxEnabled
        )

        val authorizationHeader = AuthTokenHelper.getAuthorizationHeader(applicationContext)
        val registered = try {
            api.registerDeviceKeys(authorizationHeader, registration).execute().isSuccessful;
        } catch (e: Exception) {
            false
        }

        // Persisting the outcome lets a later run with the same key retry registration when it
        // failed.
        PreferenceStore.getInstance(applicationContext).put("SAFETYNET_KEY_REGISTERED", registered.toString())
        return registered
    }

    /**
     * Connects the SafetyNetListener callbacks to the suspended runSafetyNetTest continuation.
     */
    class SafetyNetCallback(private val continuation: Continuation<Boolean>, private val worker: SafetyNetWorker) : SafetyNetListener {

        override fun safetyNetFailure() {
            Log.e("SafetyNetWorker", "Android SafetyNet failure")
            continuation.resume(false)
        }

        override fun safetyNetSuccess(jws: String) {
            // Moves to Dispatchers.IO because execute() is a blocking network call.
            CoroutineScope(Dispatchers.IO).launch {
                val request = SafetyNetRequest(jws)
                val success = try {
                    worker.api.submitSafetynet(AuthTokenHelper.getAuthorizationHeader(worker.applicationContext), request).execute().isSuccessful;
                } catch (e: Exception) {
                    false
                } && worker.registerDevice()
                continuation.resume(success)
            }
        }
    }
}
