/*
 * Tests device key registration on a fresh install. A first start with privacy accepted must
 * register exactly one key, and its public key must equal the AndroidKeyStore certificate stored
 * under the app's saved alias. A registration older than the lifetime must make RekeyCheckWorker
 * register a different key under another alias. registeredKey reads the backend's side and
 * activeKey reads the app's side, so each test compares the two. startAndAwaitRegistration is the
 * first step both tests share.
 */
package com.lorberio.lib.safetynet

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import backend.BackendStandIn
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.restartDataStores
import com.lorberio.lorberioCapture.waitFor
import java.security.KeyStore
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import preferences.PreferenceStore
import preferences.Preferences

@RunWith(AppTestRunner::class)
class SafetyNetWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private val backend = BackendStandIn.start()

    @After fun stop() = backend.stop()

    @Suppress("UNCHECKED_CAST")
    private fun registeredKey() = synchronized(backend) { backend.devices.values.singleOrNull()?.data?.get("key") as MutableMap<String, Any?>? }

    private fun activeKey(): String {
        // The !! fails the test when no alias has been stored yet.
        val alias = PreferenceStore.getInstance(app).getString("ACTIVE_KEY_ALIAS")!!
        // A KeyStore must be loaded before its entries can be read. AndroidKeyStore takes no input
        // stream, hence null.
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        return Base64.getEncoder().encodeToString(ks.getCertificate(alias).publicKey.encoded)
    }

    /** A start with privacy accepted: the first attestation (no key alias yet) registers the device key. */
    private fun startAndAwaitRegistration() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        installedAndOnline(app)
        app.initialize()
        // Waits for both sides: the backend holding the key and the app having stored the
        // registered flag as true.
        waitFor("device key registration") {
            registeredKey() != null && PreferenceStore.getInstance(app).get("SAFETYNET_KEY_REGISTERED") == true
        }
    }

    @Test
    fun firstStartAttestsAndRegistersTheDeviceKey() {
        // On a fresh install no alias is stored, and the attestation with no alias is the one that
        // registers a key.
        assertEquals(null, PreferenceStore.getInstance(app).getString("ACTIVE_KEY_ALIAS"))
        startAndAwaitRegistration()
        assertEquals(activeKey(), registeredKey()!!["publicKey"])
        // The start must post to the token path exactly once.
        assertEquals(1, backend.requests.count { it.path == "/v1/devices/safetyNetTokens" })
    }

    @Test
    fun refreshRequiredRegistersANewKey() {
        startAndAwaitRegistration()
        val first = registeredKey()!!["publicKey"]
        // The key is now older than the server's 90-day lifetime.
        registeredKey()!!["registeredAt"] = System.currentTimeMillis() - 91L * 24 * 3600 * 1000
        // Enqueued directly rather than waiting for a schedule. The test then polls until the
        // backend's stored publicKey changes.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(RekeyCheckWorker::class.java))
        waitFor("a new key") { registeredKey()!!["publicKey"] != first }
        // The replacement key sits under this alias. The next two checks tie the backend's key to
        // it and show that it differs from the first key.
        assertEquals("srl_persistent_signature_alt_key", PreferenceStore.getInstance(app).getString("ACTIVE_KEY_ALIAS"))
        assertEquals(activeKey(), registeredKey()!!["publicKey"])
        assertNotEquals(first, activeKey())
    }
}
