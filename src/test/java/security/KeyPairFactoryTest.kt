/*
 * Tests KeyPairFactory's device key. A generated pair becomes the active alias, and
 * SyncRecordMapper signs a request body with it so that the pair's public key verifies the
 * signature. An app start reloads the private key only when the stored registered flag is the
 * string "true".
 */
package security

import android.util.Base64
import app.sync.SyncRecordMapper
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.restartDataStores
import java.security.Signature
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import preferences.PreferenceStore

@RunWith(AppTestRunner::class)
class KeyPairFactoryTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp


    @Test
    fun deviceKeySignsStoredRequestsVerifiably() {
        val pair = KeyPairFactory.generateAndStoreKeyPair(app, "srl_persistent_signature_key", "challenge-1")
        assertEquals("srl_persistent_signature_key", PreferenceStore.getInstance(app).getString("ACTIVE_KEY_ALIAS"))
        val body = """{"contentHash":"abc"}"""
        val request = Request.Builder().url("http://127.0.0.1/v1/media/image/metadata").post(body.toRequestBody()).build()
        val header = SyncRecordMapper.fromRequest(request).headers.single { it.name == "Signature" }.value
        // The verifier is fed the exact body bytes, so the check passes only if the Signature
        // header covers the request body unchanged.
        val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(pair.public); update(body.toByteArray()) }
        assertTrue(verifier.verify(Base64.decode(header, Base64.NO_WRAP)))
    }

    @Test
    fun startReloadsTheKeyOnlyWhenStoredRegisteredFlagIsTrue() {
        val pair = KeyPairFactory.generateAndStoreKeyPair(app, "srl_persistent_signature_alt_key", "")
        val store = PreferenceStore.getInstance(app)
        // Clearing the cached key first makes any reload visible; the flag is stored as text, not
        // as a boolean.
        KeyPairFactory.privateKey = null
        store.putString("SAFETYNET_KEY_REGISTERED", "false")
        app.initialize()
        assertNull(KeyPairFactory.privateKey)
        store.putString("SAFETYNET_KEY_REGISTERED", "true")
        app.initialize()
        // Keys are compared by their encoded bytes rather than by identity, so this holds even if
        // the reload built a new key object.
        assertEquals(pair.private.encoded.toList(), KeyPairFactory.privateKey!!.encoded.toList())
    }
}
