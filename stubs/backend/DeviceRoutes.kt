// Stand-in for the backend's device endpoints (see BackendStandIn): the device access token
// (POST /v2/devices/accessToken), attestation nonces, key status, heartbeats, and the crash upload
// the app's CrashUploader sends (POST /v1/crashes).
package backend

import java.time.OffsetDateTime
import java.util.UUID

object DeviceRoutes {
    /** The server's key-lifetime setting: a key registered longer ago needs a refresh. */
    var keyLifetimeMillis = 90L * 24 * 3600 * 1000

    /** Nonces issued to a device: {nonce, issuedAt, used}. */
    @Suppress("UNCHECKED_CAST")
    fun nonces(d: BackendStandIn.Device) = d.data.getOrPut("nonces") { mutableListOf<MutableMap<String, Any?>>() } as MutableList<MutableMap<String, Any?>>

    /** Heartbeats of a device: {nonce, clientTimestamp, serverTime, syncPending}. */
    @Suppress("UNCHECKED_CAST")
    fun heartbeats(d: BackendStandIn.Device) = d.data.getOrPut("heartbeats") { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

    private val FINGERPRINT = Regex("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){19}")

    fun register(backend: BackendStandIn) {
        // Checks what the app sends and issues a random token bound to the device. The password is
        // a hash over a value the app keeps hidden: it is not checked against any secret, only
        // required to repeat the first one seen for the instance id.
        backend.route("POST", "/v2/devices/accessToken", BackendStandIn.Auth.NONE) { call ->
            val request = call.jsonObject()
            fun field(name: String) = request[name] as? String ?: ""
            val instanceId = field("instanceId")
            val problem = when {
                field("apiKey") != apiKey -> "Invalid API key"
                field("appIdentifier") != appIdentifier -> "Unknown app identifier"
                field("platform") != "android" -> "Unsupported platform"
                field("sdkVersion").isEmpty() -> "Missing sdkVersion"
                runCatching { UUID.fromString(instanceId) }.isFailure -> "Invalid instanceId"
                field("password").isEmpty() -> "Missing password"
                !FINGERPRINT.matches(field("signingSha1Fingerprint")) -> "Invalid signingSha1Fingerprint"
                devices[instanceId]?.let { it.password != field("password") || it.fingerprint != field("signingSha1Fingerprint") } == true ->
                    "Credentials do not match this instance"
                else -> null
            }
            if (problem != null) return@route fail(403, problem)
            val device = devices.getOrPut(instanceId) {
                BackendStandIn.Device(instanceId, field("apiKey"), field("signingSha1Fingerprint"),
                    field("appIdentifier"), field("sdkVersion"), field("password"))
            }
            device.sdkVersion = field("sdkVersion")
            success(mapOf("token" to issueToken(device)))
        }

        backend.route("POST", "/v2/devices/nonces") { call ->
            val nonce = randomBase64(32)
            nonces(call.device) += mutableMapOf("nonce" to nonce, "issuedAt" to System.currentTimeMillis(), "used" to false)
            success(mapOf("nonce" to nonce))
        }

        // The key registration stores device.data["key"] = {…, registeredAt (epoch ms)}.
        backend.route("GET", "/v1/devices/signatures/status") { call ->
            @Suppress("UNCHECKED_CAST")
            val registeredAt = (call.device.data["key"] as? Map<String, Any?>)?.get("registeredAt") as? Long
            success(mapOf("status" to when {
                registeredAt == null -> "KEY_MISSING"
                System.currentTimeMillis() - registeredAt > keyLifetimeMillis -> "REFRESH_REQUIRED"
                else -> "OKAY"
            }))
        }

        backend.route("POST", "/v1/integrities/heartbeat") { call ->
            val request = call.jsonObject()
            val timestamp = runCatching { OffsetDateTime.parse(request["timestamp"] as String) }.getOrNull()
                ?: return@route fail(400, "Invalid timestamp")
            val nonce = randomBase64(32)
            heartbeats(call.device) += mapOf("nonce" to nonce, "clientTimestamp" to timestamp,
                "serverTime" to System.currentTimeMillis(), "syncPending" to request["syncPending"])
            success(mapOf("nonce" to nonce))
        }

        // The crash upload carries no token (CrashUploader.uploadCrash has one argument).
        backend.route("POST", "/v1/crashes", BackendStandIn.Auth.NONE) { call ->
            val crash = call.jsonObject()
            if (crash["stacktrace"] !is String || crash["platform"] !is String) return@route fail(400, "Malformed crash report")
            crashes += call.text
            raw(200)
        }
    }
}
