// Stand-in for the backend's snapshot ownership endpoint (see BackendStandIn): POST v1/snapshots/ownership,
// which the gallery asks for its rows without a snapshot permission yet.
// State it reads: a device's media, Device.data["media"] = contentHash → {"lorberioCaptured": Boolean, …}
// (written by the metadata uploads), and its snapshots, Device.data["snapshots"] = contentHash → {"id": UUID text, …}.
package backend

object GalleryRoutes {
    @Suppress("UNCHECKED_CAST")
    private fun BackendStandIn.Device.map(key: String) = data[key] as? Map<String, Map<String, Any?>> ?: emptyMap()

    fun register(backend: BackendStandIn) {
        // Each hash this device stored is owned (permitted when the app captured it), with its
        // snapshot if it has one; any other hash is unowned.
        backend.route("POST", "/v1/snapshots/ownership") { call ->
            val hashes = call.jsonObject()["contentHashes"] as? List<*> ?: return@route fail(400, "Missing contentHashes")
            val media = call.device.map("media")
            val snapshots = call.device.map("snapshots")
            val (owned, unowned) = hashes.map { it.toString() }.partition { it in media }
            success(mapOf(
                "ownedMedia" to owned.map {
                    mapOf("contentHash" to it, "snapshotId" to snapshots[it]?.get("id"), "permitted" to (media[it]!!["lorberioCaptured"] == true))
                },
                "unownedMedia" to unowned,
            ))
        }
    }
}
