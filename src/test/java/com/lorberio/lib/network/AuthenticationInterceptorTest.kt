/*
 * Checks the reset broadcast after a 401 answer: a call without a token must send none, while a
 * call with a bearer token the backend does not know must send one. That one broadcast must go to
 * the app's own package.
 */
package com.lorberio.lib.network

import app.core.ServiceLocator
import backend.BackendStandIn
import com.lorberio.lorberioCapture.AppTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class AuthenticationInterceptorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = BackendStandIn.start()

    @After fun stop() = backend.stop()

    /**
     * shadowOf(app) records every broadcast the app sent, in order, so last() is the newest reset.
     */
    private fun resets() = shadowOf(app).broadcastIntents.filter { it.action == "com.lorberio.srllib.reset" }

    @Test
    fun unauthorizedBearerRequestBroadcastsTheResetToTheOwnPackage() {
        val api = ServiceLocator.instance.getService(ApiServiceData::class.java)
        // Counts are taken relative to this value, so resets recorded before these calls do not
        // affect the checks.
        val before = resets().size
        // no token yet: the 401 must not reset the app
        assertEquals(401, api.getKeyStatus("").execute().code())
        assertEquals(before, resets().size)
        // a token the server does not know (e.g. after erasure)
        assertEquals(401, api.getKeyStatus("Bearer forgotten-token").execute().code())
        assertEquals(before + 1, resets().size)
        assertEquals(app.packageName, resets().last().`package`)
    }
}
