package cz.jalmevel.localserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Stands in for the app's own backends (the content XML feed and its follow-up "stack" feeds) on
 * this machine: a small HTTP server on 127.0.0.1, started in-process by the tests and the start
 * class. The app reaches it through its base URL setting (http://127.0.0.1:8377/).
 *
 * GET /<path> answers the file stubs/src/main/resources/localserver/<path> with the content type
 * of its extension; "{{base}}" in a text file becomes this server's base URL, so feeds can link to
 * each other (a stack control's url). POST to a path of [stores] keeps the JSON body sent; a request
 * there answers the kept bodies as a JSON array. GET weather/forecast/daily?lat=&lon=&cnt= answers the
 * daily forecast (JSON) of the place in weather/forecast.csv nearest to the position. The other
 * backends are the [Backend]s of [backends], one file each. Anything else answers 404.
 */
class LocalServer private constructor(private val server: HttpServer) {

    /** The base URL of this server, ending with '/'. */
    val baseUrl: String
        get() = baseUrl(server.address.port)

    fun stop() {
        synchronized(System.getProperties()) {
            System.getProperties().remove(key(server.address.port))
            server.stop(0)
        }
    }

    companion object {
        private val contentTypes = mapOf(
            "xml" to "application/xml; charset=utf-8",
            "json" to "application/json; charset=utf-8",
            "png" to "image/png"
        )

        /** What the app posts: config/error, the remote config that could not be parsed (ConfigWorker). */
        private val stores = mapOf("config/error" to mutableListOf<String>())

        /** The app's other backends, each in its own file; the first that takes a request answers it. */
        private val backends = listOf<Backend>(Survey2Backend, MplaBackend, NiaBackend, TicketsBackend, MapsBackend(), SettingsBackend, TicketProfiBackend, MarketBackend,
            PushBackend)

        private fun key(port: Int) = "cz.jalmevel.localserver.$port"

        private fun baseUrl(port: Int) = "http://127.0.0.1:$port/"

        /**
         * Starts the server on the port, or returns the one already running there. The running
         * server is kept in the system properties, so Robolectric sandboxes (each with its own
         * copy of this class) share it.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 8377): LocalServer = synchronized(System.getProperties()) {
            val running = System.getProperties()[key(port)] as? HttpServer
            if (running != null) return LocalServer(running)
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            server.createContext("/") { exchange -> exchange.use { serve(it, port) } }
            server.start()
            System.getProperties()[key(port)] = server
            LocalServer(server)
        }

        private fun serve(exchange: HttpExchange, port: Int) {
            val path = exchange.requestURI.path.trimStart('/')
            if (path == "weather/forecast/daily" && exchange.requestMethod == "GET") {
                weather(exchange)
                return
            }
            if (backends.any { it.serve(exchange, path, baseUrl(port)) }) return
            stores[path]?.let { store ->
                val list = synchronized(store) {
                    if (exchange.requestMethod == "POST") store.add(exchange.requestBody.reader().readText())
                    store.joinToString(",", "[", "]")
                }
                respond(exchange, contentTypes.getValue("json"), list.toByteArray())
                return
            }
            val contentType = contentTypes[path.substringAfterLast('.', "")]
            val resource = if (exchange.requestMethod == "GET" && contentType != null && ".." !in path.split('/'))
                LocalServer::class.java.getResource("/localserver/$path") else null
            if (resource == null || contentType == null) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val body = if (contentType.startsWith("image/")) resource.readBytes()
            else resource.readText().replace("{{base}}", baseUrl(port)).toByteArray()
            respond(exchange, contentType, body)
        }

        /** The first cnt days (default 5) of the nearest place, day 0 dated today at noon UTC. */
        private fun weather(exchange: HttpExchange) {
            val query = exchange.query()
            val lat = query["lat"]?.toDoubleOrNull()
            val lon = query["lon"]?.toDoubleOrNull()
            if (lat == null || lon == null) {
                exchange.sendResponseHeaders(400, -1)
                return
            }
            val rows = LocalServer::class.java.getResource("/localserver/weather/forecast.csv")!!.readText().lines()
                .filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split(';') }
            val nearest = rows.minByOrNull { (it[0].toDouble() - lat).let { d -> d * d } + (it[1].toDouble() - lon).let { d -> d * d } }!!
            val noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC)
            val json = rows.filter { it[0] == nearest[0] && it[1] == nearest[1] }
                .sortedBy { it[2].toInt() }
                .take(query["cnt"]?.toIntOrNull() ?: 5)
                .joinToString(",", "{\"list\":[", "]}") {
                    "{\"dt\":${noon + it[2].toLong() * 86400},\"temp\":{\"day\":${it[3]},\"night\":${it[4]}},\"weather\":[{\"id\":${it[5]}}]}"
                }
            respond(exchange, contentTypes.getValue("json"), json.toByteArray())
        }

    }
}

/** A backend of the app that the local server stands in for: [serve] answers a request it takes and returns true. */
internal interface Backend {
    fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean
}

/** The query parameters, URL-decoded. */
internal fun HttpExchange.query(): Map<String, String> = requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

internal fun respond(exchange: HttpExchange, contentType: String, body: ByteArray, status: Int = 200) {
    exchange.responseHeaders.set("Content-Type", contentType)
    exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) exchange.responseBody.write(body)
}

/** A JSON answer: [body]'s text. */
internal fun json(exchange: HttpExchange, body: Any, status: Int = 200) =
    respond(exchange, "application/json; charset=utf-8", body.toString().toByteArray(), status)

/** The request's JSON object; null: none, or no object. */
internal fun HttpExchange.jsonBody(): JsonObject? =
    runCatching { JsonParser.parseString(requestBody.reader().readText()).asJsonObject }.getOrNull()

internal fun JsonObject.string(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

internal fun JsonObject.strings(key: String): List<String> =
    get(key)?.takeIf(JsonElement::isJsonArray)?.asJsonArray?.map { it.asString }.orEmpty()
