// Stand-in for the backend's device attestation endpoints (see BackendStandIn): the SafetyNet token
// (POST /v1/devices/safetyNetTokens) and the device key registration (POST /v1/devices/registration)
// that SafetyNetWorker sends after a nonce from POST /v2/devices/nonces (DeviceRoutes).
// State: Device.data["attestation"] = the digest the last accepted token carries; Device.data["key"] =
// {publicKey (Base64 X.509), certificateChain, hardwareBacked, strongBoxAvailable, registeredAt (epoch
// ms)}, which GET /v1/devices/signatures/status reads.
package backend

import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.util.Base64

object SdkRoutes {
    fun register(backend: BackendStandIn) {
        // The token is a JWS whose payload carries the attested nonce (Base64 of SHA-256(nonce ‖ public
        // key)) for this app's package; the digest is kept until a key registration shows which
        // issued nonce and which key it was made over.
        backend.route("POST", "/v1/devices/safetyNetTokens") { call ->
            val jws = call.jsonObject()["safetyNetToken"] as? String ?: return@route fail(400, "Missing safetyNetToken")
            val payload = runCatching {
                moshi.adapter(Any::class.java).fromJson(String(Base64.getUrlDecoder().decode(jws.split('.')[1]), Charsets.UTF_8)) as Map<*, *>
            }.getOrNull() ?: return@route fail(400, "Malformed safetyNetToken")
            val digest = runCatching { Base64.getDecoder().decode(payload["nonce"] as String) }.getOrNull()
            if (digest?.size != 32 || payload["apkPackageName"] != appIdentifier) return@route fail(403, "Attestation rejected")
            call.device.data["attestation"] = digest
            success()
        }

        // The chain's key must be the one the attested digest was made over, with a nonce this
        // device was issued and has not spent: SHA-256(nonce bytes ‖ encoded public key). The nonce
        // is then spent and the key stored (a rekey replaces the earlier one).
        backend.route("POST", "/v1/devices/registration") { call ->
            val request = call.jsonObject()
            val chain = (request["certificateChain"] as? List<*>)?.map { it.toString() }?.takeIf { it.isNotEmpty() }
                ?: return@route fail(400, "Missing certificateChain")
            val publicKey = runCatching {
                CertificateFactory.getInstance("X.509").generateCertificate(chain.first().byteInputStream()).publicKey.encoded
            }.getOrNull() ?: return@route fail(400, "Invalid certificateChain")
            val digest = call.device.data["attestation"] as? ByteArray ?: return@route fail(403, "Device not attested")
            val nonce = DeviceRoutes.nonces(call.device).firstOrNull {
                it["used"] == false && MessageDigest.getInstance("SHA-256")
                    .digest(Base64.getDecoder().decode(it["nonce"] as String) + publicKey).contentEquals(digest)
            } ?: return@route fail(403, "Attestation does not match this key")
            nonce["used"] = true
            call.device.data.remove("attestation")
            call.device.data["key"] = mutableMapOf(
                "publicKey" to Base64.getEncoder().encodeToString(publicKey),
                "certificateChain" to chain,
                "hardwareBacked" to request["hardwareBacked"],
                "strongBoxAvailable" to request["strongBoxAvailable"],
                "registeredAt" to System.currentTimeMillis(),
            )
            success()
        }
    }
}
