// Stand-in for the backend's data-erasure endpoint (see BackendStandIn): DELETE /v1/erasure, which
// ApiServiceData.eraseData calls with the user's secret code (the instance id) in X-Secret.
package backend

object SettingsRoutes {
    fun register(backend: BackendStandIn) {
        // The secret must be the instance id of a device the stand-in knows from its token request;
        // a Bearer token, when one is sent, must be one issued to that same device. Erases the
        // device and everything kept for it, so its tokens answer 401 afterwards.
        backend.route("DELETE", "/v1/erasure", BackendStandIn.Auth.NONE) { call ->
            val device = devices[call.header("X-Secret").orEmpty()] ?: return@route fail(401, "Unauthorized")
            val authorization = call.header("Authorization")
            if (authorization != null && deviceForAuthorization(authorization) !== device) return@route fail(401, "Unauthorized")
            erase(device)
            success()
        }
    }
}
