// Stand-in for the app's backend at https://api.service.example/ (NetworkProvider's base URL), which
// can't be reached here: a small working JDK HttpServer on 127.0.0.1 at the port of the base-URL
// setting (system property lorberio.baseUrl). It keeps real state (devices, tokens it issued, what
// each area's routes store) and answers in JSend; no canned answers.
//
// Tests:   val backend = BackendStandIn.start()  ...  backend.stop()
// By hand: BackendStandIn.main (port from -Dlorberio.baseUrl, default http://127.0.0.1:8080/).
// Areas:   write stubs/backend/<Area>Routes.kt as `object XRoutes { fun register(backend: BackendStandIn) {
//          backend.route("POST", "/v1/x/{id}") { call -> call.device  /* Bearer-checked */; success(...) } } }`
//          and add one line `XRoutes::register,` to AREA_ROUTES below.
// State for tests: devices, requests (everything received), crashes, and each area's own fields.
package backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.Headers
import okhttp3.MultipartReader
import okio.Buffer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The areas' route files, one line each. */
private val AREA_ROUTES: List<(BackendStandIn) -> Unit> = listOf(
    DeviceRoutes::register,
    GalleryRoutes::register,
    MediaRoutes::register,
    SettingsRoutes::register,
    SdkRoutes::register,
    ViewerRoutes::register,
    SnapshotRoutes::register,
    PartnerRoutes::register,
)

class BackendStandIn(
    val port: Int,
    /** The key the app ships as meta-data com.lorberio.lib.apikey (res/values/strings.xml lorberio_api_key). */
    val apiKey: String = "lorberio-capture-api-key",
    /** The package the app identifies itself with. */
    val appIdentifier: String = "com.lorberio.lorberioCapture",
) {
    enum class Auth { NONE, BEARER, SECRET }

    /** A device known to the server: what POST /v2/devices/accessToken brought, and its tokens. */
    class Device(
        val instanceId: String,
        val apiKey: String,
        val fingerprint: String,
        val appIdentifier: String,
        var sdkVersion: String,
        val password: String,
    ) {
        val tokens = mutableSetOf<String>()
        /** Per-device data other areas keep (key → value), wiped with the device on erasure. */
        val data = HashMap<String, Any?>()
    }

    class Received(val method: String, val path: String, val headers: Map<String, List<String>>, val body: ByteArray) {
        val text get() = String(body, Charsets.UTF_8)
    }

    class Part(val headers: Headers, val body: ByteArray) {
        val name: String? get() = Regex("name=\"([^\"]*)\"").find(headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
        val fileName: String? get() = Regex("filename=\"([^\"]*)\"").find(headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
        val text get() = String(body, Charsets.UTF_8)
    }

    class Reply(val code: Int, val body: ByteArray, val contentType: String = "application/json; charset=UTF-8")

    /** Thrown by a handler (or the auth check) to answer at once. */
    class Halt(val reply: Reply) : RuntimeException(null, null, false, false)

    inner class Call(val method: String, val path: String, val params: Map<String, String>,
                     val query: Map<String, String>, private val exchange: HttpExchange, val body: ByteArray) {
        /** The Bearer-authenticated (or X-Secret-owning) device; set for BEARER and SECRET routes. */
        lateinit var device: Device
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        val text get() = String(body, Charsets.UTF_8)
        /** The JSON body as Map/List/String/Double/Boolean. */
        fun json(): Any? = try { if (body.isEmpty()) null else moshi.adapter(Any::class.java).fromJson(text) }
            catch (e: Exception) { throw Halt(fail(400, "Malformed JSON")) }
        @Suppress("UNCHECKED_CAST")
        fun jsonObject(): Map<String, Any?> = json() as? Map<String, Any?> ?: throw Halt(fail(400, "Expected a JSON object"))
        /** The parts of a multipart body. */
        fun parts(): List<Part> {
            val boundary = Regex("boundary=\"?([^\";]+)").find(header("Content-Type").orEmpty())?.groupValues?.get(1)
                ?: throw Halt(fail(400, "Expected a multipart body"))
            val reader = MultipartReader(Buffer().write(body), boundary)
            return generateSequence { reader.nextPart() }.map { Part(it.headers, it.body.readByteArray()) }.toList()
        }
    }

    private class Route(val method: String, val segments: List<String>, val auth: Auth, val handler: BackendStandIn.(Call) -> Reply)

    val moshi: Moshi = Moshi.Builder().build()
    private val random = SecureRandom()
    private val routes = CopyOnWriteArrayList<Route>()
    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService

    /** Devices by instance id. Guard with synchronized(this) when reading while the app runs. */
    val devices = LinkedHashMap<String, Device>()
    /** Every request received, in order. */
    val requests = CopyOnWriteArrayList<Received>()
    /** Crash reports received on POST /v1/crashes (JSON text). */
    val crashes = CopyOnWriteArrayList<String>()
    /** Called with each device that is erased, so areas drop what they keep outside Device.data. */
    val onErase = CopyOnWriteArrayList<(Device) -> Unit>()

    /** Registers a handler; `{name}` segments match any one segment (call.params["name"]). Paths are matched from the host root. */
    fun route(method: String, path: String, auth: Auth = Auth.BEARER, handler: BackendStandIn.(Call) -> Reply) {
        routes += Route(method, path.trim('/').split('/'), auth, handler)
    }

    // JSend helpers.
    fun success(data: Any? = null): Reply = json(200, if (data == null) mapOf("status" to "success") else mapOf("status" to "success", "data" to data))
    fun fail(code: Int, message: String): Reply = json(code, mapOf("status" to "fail", "message" to message))
    fun error(message: String, code: Int = 500): Reply = json(code, mapOf("status" to "error", "message" to message))
    fun json(code: Int, value: Any?): Reply = Reply(code, moshi.adapter(Any::class.java).serializeNulls().toJson(value).toByteArray(Charsets.UTF_8))
    fun raw(code: Int, text: String = "", contentType: String = "text/plain; charset=UTF-8"): Reply = Reply(code, text.toByteArray(Charsets.UTF_8), contentType)

    /** A fresh random value: [bytes] random bytes, Base64 without wrapping. */
    fun randomBase64(bytes: Int = 32): String = ByteArray(bytes).also { random.nextBytes(it) }.let { Base64.getEncoder().encodeToString(it) }

    /** Issues a new random token bound to [device]. */
    fun issueToken(device: Device): String = randomBase64(32).also { device.tokens += it }

    /** The device a `Bearer <token>` header names, if the server issued that token and it was not erased. */
    fun deviceForAuthorization(header: String?): Device? {
        if (header == null || !header.startsWith("Bearer ")) return null
        val token = header.removePrefix("Bearer ")
        return devices.values.firstOrNull { token.isNotEmpty() && token in it.tokens }
    }

    /** The device an X-Secret value belongs to: its instance id or one of its current tokens. */
    fun deviceForSecret(secret: String?): Device? =
        if (secret.isNullOrEmpty()) null else devices.values.firstOrNull { it.instanceId == secret || secret in it.tokens }

    /** Forgets a device and everything kept for it; its tokens then get 401. */
    fun erase(device: Device) {
        devices.remove(device.instanceId)
        device.tokens.clear()
        device.data.clear()
        onErase.forEach { it(device) }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes()
            val uri = exchange.requestURI
            val method = exchange.requestMethod
            requests += Received(method, uri.path, exchange.requestHeaders.toMap(), body)
            val segments = uri.path.trim('/').split('/')
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            var match: Pair<Route, Map<String, String>>? = null
            for (route in routes) {
                if (route.method != method || route.segments.size != segments.size) continue
                val params = HashMap<String, String>()
                if (route.segments.indices.all { i ->
                        val segment = route.segments[i]
                        if (segment.startsWith("{") && segment.endsWith("}")) { params[segment.trim('{', '}')] = URLDecoder.decode(segments[i], "UTF-8"); true }
                        else segment == segments[i]
                    }) { match = route to params; break }
            }
            if (match == null) fail(404, "No route for $method ${uri.path}")
            else synchronized(this) {
                val (route, params) = match
                val call = Call(method, uri.path, params, query, exchange, body)
                try {
                    when (route.auth) {
                        Auth.NONE -> Unit
                        Auth.BEARER -> call.device = deviceForAuthorization(call.header("Authorization"))
                            ?: throw Halt(fail(401, "Unauthorized"))
                        Auth.SECRET -> call.device = deviceForSecret(call.header("X-Secret"))
                            ?: throw Halt(fail(401, "Unauthorized"))
                    }
                    route.handler(this, call)
                } catch (h: Halt) {
                    h.reply
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            error(e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun open(): BackendStandIn {
        AREA_ROUTES.forEach { it(this) }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        executor = Executors.newCachedThreadPool()
        server.executor = executor
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    companion object {
        /** Starts a stand-in on the port of the base-URL setting (system property lorberio.baseUrl). */
        @JvmStatic
        @JvmOverloads
        fun start(apiKey: String = "lorberio-capture-api-key"): BackendStandIn = BackendStandIn(
            URI(System.getProperty("lorberio.baseUrl") ?: error("lorberio.baseUrl is not set")).port, apiKey
        ).open()

        @JvmStatic
        fun main(args: Array<String>) {
            val port = URI(System.getProperty("lorberio.baseUrl") ?: "http://127.0.0.1:8080/").port
            BackendStandIn(port).open()
            println("Backend stand-in on http://127.0.0.1:$port/")
        }
    }
}
