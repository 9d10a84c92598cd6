// Stand-in for the backend's media endpoints (see BackendStandIn) that the capture pipeline's sync
// records reach: POST v1/media/image/metadata, v1/media/video/metadata (the metadata JSON) and
// v1/media/tiledHashes ({contentHash, perceptualTiles: [{pHash, x, y}]}).
// A body carrying a Signature header must verify (SHA256withRSA) against the device's registered key
// (SdkRoutes) when it has one, else 403; metadata for a hash already stored gets 409.
// State: Device.data["media"] = contentHash → the metadata as sent (JSON object),
// Device.data["tiledHashes"] = contentHash → the tiles as sent.
package backend

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object MediaRoutes {
    @Suppress("UNCHECKED_CAST")
    fun stored(d: BackendStandIn.Device, key: String) = d.data.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>

    private fun BackendStandIn.checkSignature(call: BackendStandIn.Call) {
        val signature = call.header("Signature") ?: return
        val key = (call.device.data["key"] as? Map<*, *>)?.get("publicKey") as? String ?: return
        val valid = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(key))))
                update(call.body)
                verify(Base64.getDecoder().decode(signature))
            }
        }.getOrDefault(false)
        if (!valid) throw BackendStandIn.Halt(fail(403, "Invalid signature"))
    }

    fun register(backend: BackendStandIn) {
        for (kind in listOf("image", "video")) {
            backend.route("POST", "/v1/media/$kind/metadata") { call ->
                checkSignature(call)
                val metadata = call.jsonObject()
                val hash = metadata["contentHash"] as? String ?: return@route fail(422, "Missing contentHash")
                val media = stored(call.device, "media")
                if (hash in media) return@route fail(409, "Metadata already stored")
                media[hash] = metadata
                success()
            }
        }
        backend.route("POST", "/v1/media/tiledHashes") { call ->
            checkSignature(call)
            val body = call.jsonObject()
            val hash = body["contentHash"] as? String ?: return@route fail(422, "Missing contentHash")
            val tiles = body["perceptualTiles"] as? List<*> ?: return@route fail(422, "Missing perceptualTiles")
            if (tiles.any { (it as? Map<*, *>)?.get("pHash") !is String }) return@route fail(422, "Tile without pHash")
            stored(call.device, "tiledHashes")[hash] = tiles
            success()
        }
    }
}
