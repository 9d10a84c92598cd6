/*
 * Checks the shared Retrofit instance: its base URL comes from a system property, and its OkHttp
 * certificate pinner holds exactly two pins for the API host.
 */
package app.core

import com.lorberio.lorberioCapture.AppTestRunner
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class NetworkProviderTest {
    @Test
    fun retrofitUsesTheBaseUrlSettingAndPinsOnlyTheApiHost() {
        val retrofit = ServiceLocator.instance.retrofit
        assertEquals(System.getProperty("lorberio.baseUrl"), retrofit.baseUrl().toString())
        val pinner = (retrofit.callFactory() as OkHttpClient).certificatePinner
        assertEquals(
            setOf("sha256/SdotTKTnUkneS99hfCLeAvl0/jQqRLO7iTZcRbpxaYU=", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="),
            pinner.pins.filter { it.matchesHostname("api.service.example") }.map { it.toString() }.toSet())
        // No pin matches the loopback address, so requests to that address are not pinned.
        assertTrue(pinner.pins.none { it.matchesHostname("127.0.0.1") })
    }
}
