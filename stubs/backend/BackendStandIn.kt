// Stand-in for the app's backend (it can't be had here): a small HTTP server on 127.0.0.1 that
// does the backend's part of the calls the app makes. Anonymous sign-up gives out sessions whose
// tokens later calls must carry, and a refresh-token grant renews them; the function land-playdata
// answers the playdata held for the posted sku_id; under /land/manifests/ it serves the manifest
// held per SKU; under /files/ the files the manifests name; the function log-event keeps each
// event in order. What it holds is given to it by its caller.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BackendStandIn private constructor(private val server: HttpServer) {
    data class Event(val type: String, val addition: JsonElement?, val userId: String?)

    private class SkuData(val playdata: String, val manifest: String)

    private val skus = ConcurrentHashMap<String, SkuData>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val eventList = CopyOnWriteArrayList<Event>()

    val url: String = "http://127.0.0.1:${server.address.port}"
    val manifestBaseUrl: String = "$url/land/manifests/"
    val filesBaseUrl: String = "$url/files/"

    /** The events log-event received, in order. */
    val events: List<Event>
        get() = eventList.toList()

    /** How many times a file was served, by name. */
    val fileRequests = ConcurrentHashMap<String, Int>()

    fun putSku(sku: String, playdata: String, manifest: String) {
        skus[sku] = SkuData(playdata, manifest)
    }

    fun putFile(name: String, bytes: ByteArray) {
        files[name] = bytes
    }

    /** Ends every session's access token, as time would; refresh tokens stay valid. */
    fun expireAccessTokens() = accessTokens.clear()

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty()
        when {
            path == "/auth/v1/signup" -> exchange.send(200, newSession(UUID.randomUUID().toString()))
            path == "/auth/v1/token" && query.contains("grant_type=refresh_token") -> {
                val token = exchange.jsonBody()["refresh_token"]?.jsonPrimitive?.content
                val userId = token?.let { refreshTokens.remove(it) }
                if (userId == null) exchange.sendError(400, "invalid_grant", "Invalid Refresh Token")
                else exchange.send(200, newSession(userId))
            }
            path == "/functions/v1/land-playdata" -> {
                val userId = exchange.userId() ?: return exchange.sendError(401, "unauthorized", "Invalid JWT")
                val sku = exchange.jsonBody()["sku_id"]?.jsonPrimitive?.content
                val data = sku?.let { skus[it] }
                if (data == null) exchange.sendError(404, "not_found", "No playdata for SKU $sku (user $userId)")
                else exchange.send(200, data.playdata)
            }
            path == "/functions/v1/log-event" -> {
                val body = exchange.jsonBody()
                eventList += Event(body["type"]?.jsonPrimitive?.content.orEmpty(), body["addition"], exchange.userId())
                exchange.send(200, "{}")
            }
            path.startsWith("/land/manifests/") && path.endsWith(".json") -> {
                val data = skus[path.removePrefix("/land/manifests/").removeSuffix(".json")]
                if (data == null) exchange.sendError(404, "not_found", "No manifest") else exchange.send(200, data.manifest)
            }
            path.startsWith("/files/") -> {
                val name = path.removePrefix("/files/")
                val bytes = files[name] ?: return exchange.sendError(404, "not_found", "No file $name")
                fileRequests.merge(name, 1, Int::plus)
                exchange.sendBytes(200, bytes)
            }
            else -> exchange.sendError(404, "not_found", "No route for $path")
        }
    }

    private fun newSession(userId: String): String {
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = userId
        refreshTokens[refreshToken] = userId
        return buildJsonObject {
            put("access_token", accessToken)
            put("refresh_token", refreshToken)
            put("token_type", "bearer")
            // The session says it lasts 3600 seconds, but no token ends by time here. An access
            // token stays valid until expireAccessTokens clears them all, whereas OAuth 2.0's
            // expires_in means the token lapses after that many seconds.
            put("expires_in", 3600)
            put("user", user(userId))
        }.toString()
    }

    private fun user(userId: String) = buildJsonObject {
        put("id", userId)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("is_anonymous", true)
        put("app_metadata", JsonObject(emptyMap()))
        put("user_metadata", JsonObject(emptyMap()))
    }

    private fun HttpExchange.userId(): String? =
        requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }

    private fun HttpExchange.jsonBody(): JsonObject {
        val text = requestBody.readBytes().toString(Charsets.UTF_8)
        return runCatching { Json.parseToJsonElement(text).jsonObject }.getOrDefault(JsonObject(emptyMap()))
    }

    private fun HttpExchange.send(code: Int, json: String) {
        responseHeaders.add("Content-Type", "application/json")
        sendBytes(code, json.toByteArray(Charsets.UTF_8))
    }

    private fun HttpExchange.sendError(code: Int, error: String, message: String) =
        send(code, buildJsonObject { put("error", error); put("message", message) }.toString())

    private fun HttpExchange.sendBytes(code: Int, bytes: ByteArray) {
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts a stand-in on a free port of 127.0.0.1. */
        fun start(): BackendStandIn {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val backend = BackendStandIn(server)
            server.createContext("/") { exchange ->
                exchange.use { runCatching { backend.route(it) }.onFailure { _ -> it.sendResponseHeaders(500, -1) } }
            }
            server.start()
            return backend
        }
    }
}
