/*
 * Each test starts the backend that BackendStandIn provides and calls authenticate the way the
 * app's callers do. It then checks the stored token and instance id, the authorization header, and
 * how many token requests reached the backend.
 */
package app.auth2

import android.content.pm.Signature
import android.content.pm.SigningInfo
import app.auth.AuthTokenHelper
import app.core.ServiceLocator
import backend.BackendStandIn
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore

@RunWith(AppTestRunner::class)
class AuthTokenManagerTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private val prefs get() = PreferenceStore.getInstance(app)
    private var backend: BackendStandIn? = null

    /** An installed app is signed: give the package a signing certificate and start the SDK again, as Splash does. */
    @Before fun signed() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("30820122".toByteArray()))) }
        // SRLDatabase and PreferenceStore are singletons that outlive the app between tests: start tokenless
        prefs.remove("lorberio_auth_token")
        // the stored SDK version keeps the start's SetupCoroutine from dropping the token this test stores
        prefs.putString("lorberio_sdk_version", "1.15.1")
        app.initialize()
    }

    /**
     * The backend is started inside each test, so it is null when a test fails before that point,
     * and only a started backend is stopped.
     */
    @After fun stop() { backend?.stop() }

    /** Runs authenticate as the app's callers do and returns whether its callback ran. */
    private fun authenticate(): Boolean {
        // Returns true only when the callback ran before authenticate returned; a callback that
        // comes later, asynchronously, still yields false.
        var called = false
        AuthTokenManager.authenticate(app) { called = true }
        return called
    }

    /**
     * Counts only access-token requests, so other calls the SDK makes to the backend do not change
     * the totals.
     */
    private fun tokenRequests() = backend!!.requests.count { it.path == "/v2/devices/accessToken" }

    @Test
    fun firstCallFetchesAndStoresTheTokenLaterCallsCarryIt() {
        backend = BackendStandIn.start()
        assertTrue(authenticate())
        // single fails unless exactly one device registered and that device received exactly one
        // token.
        val device = backend!!.devices.values.single()
        val token = device.tokens.single()
        assertEquals(token, prefs.getString("lorberio_auth_token"))
        assertEquals(device.instanceId, prefs.getString("lorberio_instance_id"))
        assertEquals("Bearer $token", AuthTokenHelper.getAuthorizationHeader(app))

        assertTrue(authenticate())
        // The second authenticate reuses the stored token and sends no second token request.
        assertEquals(1, tokenRequests())
        val status = ServiceLocator.instance.getService(ApiServiceData::class.java)
            .getKeyStatus(AuthTokenHelper.getAuthorizationHeader(app)).execute()
        assertEquals(200, status.code())
        assertEquals("Bearer $token", backend!!.requests.last().headers["Authorization"]!!.single())
    }

    @Test
    fun rejectedRequestClearsTheInstanceAndStillCallsBack() {
        // A backend with a different API key rejects the token request.
        backend = BackendStandIn.start(apiKey = "another-app's-key")
        prefs.putString("lorberio_instance_id", "3f1c7a52-0d4e-4c55-9f0a-2b8e6d1a9c11")
        assertTrue(authenticate())
        assertEquals(1, tokenRequests())
        // After the rejection no token or instance id remains and the header is empty, yet the
        // callback still ran.
        assertNull(prefs.getString("lorberio_auth_token"))
        assertNull(prefs.getString("lorberio_instance_id"))
        assertEquals("", AuthTokenHelper.getAuthorizationHeader(app))
    }
}
