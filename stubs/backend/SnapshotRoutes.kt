// Stand-in for the backend's snapshot endpoints (see BackendStandIn): the granularity choices of a
// content hash, and creating, reading, updating and deleting the snapshot of a hash.
// State it reads: a device's media, Device.data["media"] = contentHash → the metadata JSON the app
// uploaded (MediaRoutes): "lorberioCaptured", "gps" {"lat", "lon", "gpsTime"}, "basicMediaFileData"
// {"timestamp": RFC 3339}.
// State it keeps: Device.data["snapshots"] = contentHash → {"id", "locationId", "timestampId",
// "shortLink", "fileName", "fileSize"} (GalleryRoutes reads the "id").
// Choices are derived from the metadata: locations EXACT (as captured), ROAD (2 decimals), REGION
// (1 decimal); times EXACT (ISO-8601 with millis and offset, UTC), DATE (yyyy-MM-dd), YEAR. Their
// ids are name-based UUIDs of hash and level, so the same hash always offers the same ids.
package backend

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object SnapshotRoutes {
    private const val NOT_CREATABLE = "A snapshot cannot be created for the requested image."

    @Suppress("UNCHECKED_CAST")
    private fun BackendStandIn.Device.map(key: String) = data[key] as? Map<String, Map<String, Any?>> ?: emptyMap()

    private fun BackendStandIn.Device.putSnapshot(hash: String, snapshot: Map<String, Any?>?) {
        data["snapshots"] = LinkedHashMap(map("snapshots")).apply { if (snapshot == null) remove(hash) else put(hash, snapshot) }
    }

    private fun id(hash: String, kind: String, level: String) = UUID.nameUUIDFromBytes("$hash/$kind/$level".toByteArray()).toString()

    private fun format(pattern: String, time: Long) =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

    /** The location choices of [hash], or null when its metadata has no position. */
    private fun locations(hash: String, media: Map<String, Any?>): List<Map<String, Any?>>? {
        val gps = media["gps"] as? Map<*, *> ?: return null
        val lat = (gps["lat"] as? Number)?.toDouble() ?: return null
        val lon = (gps["lon"] as? Number)?.toDouble() ?: return null
        fun round(v: Double, decimals: Int) = Math.round(v * Math.pow(10.0, decimals.toDouble())) / Math.pow(10.0, decimals.toDouble())
        return listOf(
            Triple("EXACT", 6, "Exact location (%.5f, %.5f)"),
            Triple("ROAD", 2, "Near %.2f, %.2f"),
            Triple("REGION", 1, "Region around %.1f, %.1f"),
        ).map { (level, decimals, text) ->
            val la = round(lat, decimals)
            val lo = round(lon, decimals)
            mapOf("id" to id(hash, "location", level), "level" to level, "lat" to la, "lon" to lo,
                "text" to String.format(Locale.ENGLISH, text, la, lo))
        }
    }

    /** The time choices of [hash], or null when its metadata has no capture time. */
    private fun times(hash: String, media: Map<String, Any?>): List<Map<String, Any?>>? {
        val time = ((media["basicMediaFileData"] as? Map<*, *>)?.get("timestamp") as? String)?.let { Instant.parse(it).toEpochMilli() }
            ?: ((media["gps"] as? Map<*, *>)?.get("gpsTime") as? Number)?.toLong() ?: return null
        return listOf(
            "EXACT" to format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", time),
            "DATE" to format("yyyy-MM-dd", time),
            "YEAR" to format("yyyy", time),
        ).map { (level, timestamp) -> mapOf("id" to id(hash, "time", level), "level" to level, "timestamp" to timestamp) }
    }

    /** The fetch answer of a stored snapshot: its id, chosen location and time, and short link. */
    private fun fetchAnswer(hash: String, media: Map<String, Any?>, snapshot: Map<String, Any?>) = mapOf(
        "id" to snapshot["id"],
        "location" to locations(hash, media)!!.first { it["id"] == snapshot["locationId"] },
        "time" to times(hash, media)!!.first { it["id"] == snapshot["timestampId"] },
        "shortLink" to snapshot["shortLink"],
    )

    /** The hash and stored snapshot with [id] of [device], if it has one. */
    private fun byId(device: BackendStandIn.Device, id: String) = device.map("snapshots").entries.firstOrNull { it.value["id"] == id }

    fun register(backend: BackendStandIn) {
        // Choices only for media this device uploaded and captured with the app.
        backend.route("GET", "/v1/snapshots/granularities/{contentHash}") { call ->
            val hash = call.params["contentHash"]!!
            val media = call.device.map("media")[hash] ?: return@route fail(404, "Unknown content")
            if (media["lorberioCaptured"] != true) return@route fail(403, "Snapshots are not allowed for this content")
            val locations = locations(hash, media) ?: return@route fail(422, "No location in the metadata")
            val times = times(hash, media) ?: return@route fail(422, "No capture time in the metadata")
            success(mapOf("locations" to locations, "timeFormats" to times))
        }

        // The snapshot of an uploaded hash; success without data when it has none.
        backend.route("GET", "/v1/snapshots") { call ->
            val hash = call.query["contentHash"] ?: return@route fail(400, "Missing contentHash")
            val media = call.device.map("media")[hash] ?: return@route fail(404, "Unknown content")
            val snapshot = call.device.map("snapshots")[hash] ?: return@route success()
            success(fetchAnswer(hash, media, snapshot))
        }

        backend.route("POST", "/v1/snapshots") { call ->
            val parts = call.parts()
            val json = parts.firstOrNull { it.name == "json" } ?: return@route fail(400, "Missing json part")
            val file = parts.firstOrNull { it.name == "file" } ?: return@route fail(400, "Missing file part")
            @Suppress("UNCHECKED_CAST")
            val request = moshi.adapter(Map::class.java).fromJson(json.text) as Map<String, Any?>
            val hash = request["contentHash"] as? String ?: return@route fail(400, "Missing contentHash")
            val media = call.device.map("media")[hash]
            if (media == null || media["lorberioCaptured"] != true) return@route fail(422, NOT_CREATABLE)
            val locations = locations(hash, media) ?: return@route fail(422, NOT_CREATABLE)
            val times = times(hash, media) ?: return@route fail(422, NOT_CREATABLE)
            if (locations.none { it["id"] == request["locationId"] } || times.none { it["id"] == request["timestampId"] })
                return@route fail(400, "Unknown location or time choice")
            if (hash in call.device.map("snapshots")) return@route fail(409, "A snapshot of this content exists")
            val id = UUID.randomUUID().toString()
            val shortLink = "https://snapshots.verify.example/$id"
            call.device.putSnapshot(hash, mapOf("id" to id, "locationId" to request["locationId"], "timestampId" to request["timestampId"],
                "shortLink" to shortLink, "fileName" to file.fileName, "fileSize" to file.body.size))
            success(mapOf("id" to id, "shortLink" to shortLink))
        }

        backend.route("PUT", "/v1/snapshots/{id}") { call ->
            val (hash, snapshot) = byId(call.device, call.params["id"]!!) ?: return@route fail(404, "Unknown snapshot")
            val body = call.jsonObject()
            val media = call.device.map("media")[hash]!!
            if (locations(hash, media)!!.none { it["id"] == body["locationId"] } || times(hash, media)!!.none { it["id"] == body["timestampId"] })
                return@route fail(400, "Unknown location or time choice")
            val updated = snapshot + mapOf("locationId" to body["locationId"], "timestampId" to body["timestampId"])
            call.device.putSnapshot(hash, updated)
            success(fetchAnswer(hash, media, updated))
        }

        // Only the owner's secret deletes.
        backend.route("DELETE", "/v1/snapshots/{id}", BackendStandIn.Auth.SECRET) { call ->
            val (hash, _) = byId(call.device, call.params["id"]!!) ?: return@route fail(404, "Unknown snapshot")
            call.device.putSnapshot(hash, null)
            success()
        }
    }
}
