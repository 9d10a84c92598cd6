// Stand-in for the backend's media-partner endpoints (see BackendStandIn): the partner registry
// (GET /v1/media/partners) and the submissions to partners (POST /v1/media/submissions, multipart:
// part "submissionDetails" JSON {name, contact, details, partnerIds, userConsented}, part "file").
// A submission needs consent and known partners (else 400 / 404), a file whose content hash (as the
// app computes it at capture) has a metadata record of the device, Device.data["media"] (else 403
// "Metadata missing in db"), and is refused with 409 when the same item went to that partner before.
// It also serves each partner's icon, info, privacy and terms pages on loopback URLs.
// State for tests: partners (the registry; add entries with partner(...)), submissions (stored).
package backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

object PartnerRoutes {
    /** What a submission brought: the device, the file's content hash, its details and the file. */
    class Submission(val instanceId: String, val contentHash: String, val partnerIds: List<String>,
                     val details: Map<String, Any?>, val fileName: String?, val file: ByteArray)

    /** The partner registry, in JSON field names (see partner). Emptied when a stand-in starts. */
    val partners = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val submissions = CopyOnWriteArrayList<Submission>()

    /** Adds a partner with every field the app reads, its icon and pages on [backend]'s loopback address. */
    fun partner(backend: BackendStandIn, name: String, hasIntroOverlay: Boolean = false): MutableMap<String, Any?> {
        val id = UUID.randomUUID().toString()
        val base = "http://127.0.0.1:${backend.port}/v1/media/partners/$id"
        return mutableMapOf<String, Any?>(
            "id" to id, "name" to name,
            "smallIconUrl" to "$base/icon.png", "largeIconUrl" to "$base/icon.png",
            "privacyUrl" to "$base/privacy", "termsUrl" to "$base/terms",
            "contactFormTitle" to "Send to $name", "contactFormMessage" to "$name reviews every item sent.",
            "contactFormConsent" to "I agree that $name may contact me.",
            "contactFormConsentStatement" to "Read the privacy policy and the terms of $name.",
            "privacyLinkText" to "privacy policy", "termsLinkText" to "terms",
            "hasIntroOverlay" to hasIntroOverlay,
            "introOverlayTitle" to if (hasIntroOverlay) "About $name" else null,
            "introOverlayBody" to if (hasIntroOverlay) "$name publishes verified media." else null,
            "introOverlayEmphasis" to if (hasIntroOverlay) "Only send what you captured." else null,
            "infoUrl" to "$base/info",
        ).also { partners += it }
    }

    /**
     * The content hash the app made at capture: for a JPEG (a photo), SHA-256 hex of the file without
     * the XMP segment that carries the hash; else (a video), SHA-256 hex of each 2,000,000-byte block
     * of the file before its trailing uuid box, appended and hashed again.
     */
    private fun contentHash(bytes: ByteArray): String {
        fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        fun u16(i: Int) = (bytes[i].toInt() and 0xff shl 8) or (bytes[i + 1].toInt() and 0xff)
        if (bytes.size >= 4 && u16(0) == 0xFFD8) {
            var i = 2
            while (i + 4 <= bytes.size && bytes[i] == 0xFF.toByte() && bytes[i + 1] != 0xDA.toByte()) {
                val end = i + 2 + u16(i + 2)
                if (u16(i) == 0xFFE1 && String(bytes, i + 4, minOf(28, bytes.size - i - 4), Charsets.ISO_8859_1) == "http://ns.adobe.com/xap/1.0/")
                    return sha(bytes.copyOfRange(0, i) + bytes.copyOfRange(minOf(end, bytes.size), bytes.size))
                i = end
            }
            return sha(bytes)
        }
        // The top-level boxes of an MP4: size (4 bytes, big-endian) and type.
        var box = 0
        var last = -1
        while (box + 8 <= bytes.size) {
            val size = (u16(box).toLong() shl 16) or u16(box + 2).toLong()
            if (size < 8 || box + size > bytes.size) break
            last = box
            box += size.toInt()
        }
        val body = if (box == bytes.size && last >= 0 && String(bytes, last + 4, 4, Charsets.ISO_8859_1) == "uuid") bytes.copyOf(last) else bytes
        val blocks = (body.indices step 2_000_000).joinToString("") { sha(body.copyOfRange(it, minOf(body.size, it + 2_000_000))) }
        return sha(blocks.toByteArray())
    }

    fun register(backend: BackendStandIn) {
        partners.clear()
        submissions.clear()

        backend.route("GET", "/v1/media/partners") { success(partners.toList()) }

        backend.route("POST", "/v1/media/submissions") { call ->
            val parts = call.parts()
            val details = parts.firstOrNull { it.name == "submissionDetails" }
                ?.let { runCatching { moshi.adapter(Map::class.java).fromJson(it.text) }.getOrNull() }
                ?: return@route fail(400, "Missing submissionDetails")
            val file = parts.firstOrNull { it.name == "file" } ?: return@route fail(400, "Missing file")
            val partnerIds = (details["partnerIds"] as? List<*>)?.map { it.toString() }.orEmpty()
            if (details["userConsented"] != true) return@route fail(400, "User consent is required")
            if (partnerIds.isEmpty()) return@route fail(400, "No partner given")
            if (partnerIds.any { id -> partners.none { it["id"] == id } }) return@route fail(404, "Unknown partner")
            val hash = contentHash(file.body)
            if (call.device.data["media"].let { it !is Map<*, *> || hash !in it }) return@route fail(403, "Metadata missing in db")
            if (submissions.any { s -> s.instanceId == call.device.instanceId && s.contentHash == hash && s.partnerIds.any { it in partnerIds } })
                return@route fail(409, "Already submitted to this partner")
            @Suppress("UNCHECKED_CAST")
            submissions += Submission(call.device.instanceId, hash, partnerIds, details as Map<String, Any?>, file.fileName, file.body)
            success()
        }

        // A solid square in a colour taken from the partner id.
        backend.route("GET", "/v1/media/partners/{id}/icon.png", BackendStandIn.Auth.NONE) { call ->
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color(call.params["id"].hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 64); dispose() }
            BackendStandIn.Reply(200, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
        }

        backend.route("GET", "/v1/media/partners/{id}/{page}", BackendStandIn.Auth.NONE) { call ->
            val partner = partners.firstOrNull { it["id"] == call.params["id"] } ?: return@route fail(404, "Unknown partner")
            val page = call.params["page"]
            if (page !in listOf("info", "privacy", "terms")) return@route fail(404, "No such page")
            raw(200, "<html><body><h1>${partner["name"]}: $page</h1></body></html>", "text/html; charset=UTF-8")
        }
    }
}
