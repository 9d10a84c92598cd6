// Stand-in for the backend's CAI acquisition (see BackendStandIn): POST v2/cai/acquire answers the
// CAI data of an item this device uploaded, Device.data["media"] = contentHash → {…} (written by the
// metadata uploads): a JUMBF box (base64) with the claim of the posted hash and file name, an XMP
// packet naming that claim, and no thumbnail segments. Unknown hashes get 404.
package backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Base64

object ViewerRoutes {

    /** A JUMBF superbox: a description box (type c2pa, label) and a JSON content box. */
    private fun jumbf(label: String, json: String): ByteArray {
        fun box(type: String, body: ByteArray) = ByteArrayOutputStream().also { out ->
            DataOutputStream(out).apply { writeInt(body.size + 8); writeBytes(type); write(body) }
        }.toByteArray()
        val uuid = "c2pa".toByteArray() + byteArrayOf(0, 0x11, 0, 0x10, 0x80.toByte(), 0, 0, 0xAA.toByte(), 0, 0x38, 0x9B.toByte(), 0x71)
        val description = box("jumd", uuid + byteArrayOf(3) + label.toByteArray() + byteArrayOf(0))
        return box("jumb", description + box("json", json.toByteArray()))
    }

    fun register(backend: BackendStandIn) {
        backend.route("POST", "/v2/cai/acquire") { call ->
            val body = call.jsonObject()
            val hash = body["contentHash"] as? String ?: return@route fail(400, "Missing contentHash")
            val name = body["filename"] as? String ?: return@route fail(400, "Missing filename")
            if (call.device.data["media"].let { it !is Map<*, *> || hash !in it }) return@route fail(404, "Unknown content")
            val claim = "lorberio:${call.device.instanceId}:$hash"
            val json = moshiJson(mapOf("claim" to claim, "contentHash" to hash, "filename" to name, "copyright" to body["copyright"]))
            success(mapOf(
                "jumbfs" to listOf(Base64.getEncoder().encodeToString(jumbf("c2pa.claim", json))),
                "xmp" to "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
                    "<rdf:Description xmlns:dcterms=\"http://purl.org/dc/terms/\" dcterms:provenance=\"$claim\"/></rdf:RDF></x:xmpmeta>",
                "thumbnailSegments" to emptyList<Any>(),
            ))
        }
    }

    private fun moshiJson(value: Map<String, Any?>): String =
        com.squareup.moshi.Moshi.Builder().build().adapter(Map::class.java).toJson(value)
}
