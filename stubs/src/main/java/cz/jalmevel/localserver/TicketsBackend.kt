package cz.jalmevel.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stands in for the city's reporting backends: the ticketing service (JSON), the old defect reports
 * (multipart in, the content feed's XML out) and the event submission (multipart). What they are
 * sent is checked (required fields, a valid e-mail, a known category or ticket) and kept in memory:
 * - GET tickets: {body:{ticketsList, ticketCategoriesList}}, the tickets of tickets/tickets.json and
 *   those created since; GET tickets/<id>: {body:{ticket, settings}}.
 * - POST tickets (a TicketDraft, photos in base64): a new open ticket; POST tickets/<id>/comments (a
 *   TicketCommentReq): a comment, which with isClose (and a photo) closes the ticket. Both answer {}.
 * - POST defects/send: a defect (its photo in attachments[1]), answered as a feed holding it; GET
 *   defects/list?userId=: the feed of that user's (instanceId's) defects.
 * - POST events/add: an event (its photos in attachments[i]); GET events/add lists the events sent.
 * Uploaded photos are served at uploads/<n>.jpg. A refused request answers 400 (404 for an unknown
 * ticket) with {errorCode, message}.
 */
internal object TicketsBackend : Backend {
    private const val OPEN = 1
    private const val CLOSED = 4
    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private val data = JsonParser.parseString(LocalServer::class.java.getResource("/localserver/tickets/tickets.json")!!.readText()).asJsonObject
    private val categories = data.getAsJsonArray("categories")
    internal val tickets = data.getAsJsonArray("tickets").map { it.asJsonObject }.toMutableList()
    private val uploads = mutableListOf<ByteArray>()
    private val defects = mutableListOf<Map<String, String>>()
    private val events = JsonArray()

    private val rfc3339 get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val feedDate get() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US)

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean = synchronized(this) {
        val post = exchange.requestMethod == "POST"
        val segments = path.split('/')
        when {
            path == "tickets" && post -> createTicket(exchange, baseUrl)
            path == "tickets" -> json(exchange, obj("body" to obj("ticketsList" to JsonArray().apply { tickets.forEach { add(it) } },
                "ticketCategoriesList" to categories)))
            segments.size == 2 && segments[0] == "tickets" -> ticket(exchange, segments[1]) { json(exchange, obj("body" to obj("ticket" to it, "settings" to JsonObject()))) }
            segments.size == 3 && segments[0] == "tickets" && segments[2] == "comments" && post -> ticket(exchange, segments[1]) { comment(exchange, it, baseUrl) }
            segments.size == 2 && segments[0] == "uploads" -> uploads.getOrNull(segments[1].substringBefore('.').toIntOrNull() ?: -1)
                ?.let { respond(exchange, "image/jpeg", it) } ?: exchange.sendResponseHeaders(404, -1)
            path == "defects/send" && post -> sendDefect(exchange, baseUrl)
            path == "defects/list" -> respond(exchange, "application/xml; charset=utf-8",
                defectsFeed(defects.filter { it["instanceId"]!!.isNotBlank() && it["instanceId"] == exchange.query()["userId"] }).toByteArray())
            path == "events/add" && post -> addEvent(exchange, baseUrl)
            path == "events/add" -> json(exchange, events)
            else -> return false
        }
        true
    }

    private fun createTicket(exchange: HttpExchange, baseUrl: String) {
        val draft = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject
        val category = categories.firstOrNull { it.asJsonObject["id"].asString == draft.string("categoryId") }
        val email = draft.string("email")
        val error = when {
            draft.string("title").isNullOrBlank() || draft.string("description").isNullOrBlank() -> "Vyplňte název a popis závady."
            category == null -> "Neznámá kategorie."
            draft["latitude"].isNull() || draft["longitude"].isNull() -> "Chybí místo závady."
            email != null && !emailRegex.matches(email) -> "Neplatný e-mail."
            else -> null
        }
        if (error != null) return refuse(exchange, 400, error)
        tickets.add(0, obj("id" to ((tickets.maxOfOrNull { it["id"].asString.toIntOrNull() ?: 0 } ?: 0) + 1).toString(),
            "title" to draft["title"], "description" to draft["description"], "status" to OPEN, "category" to category,
            "created" to rfc3339.format(Date()), "latitude" to draft["latitude"], "longitude" to draft["longitude"],
            "address" to draft["address"], "email" to draft["email"], "phone" to draft["phone"],
            "images" to upload(draft.getAsJsonArray("images"), baseUrl), "comments" to JsonArray()))
        json(exchange, JsonObject())
    }

    private fun comment(exchange: HttpExchange, ticket: JsonObject, baseUrl: String) {
        val req = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject
        val close = req["isClose"]?.asBoolean == true
        val images = upload(req.getAsJsonArray("images"), baseUrl)
        when {
            req.string("text").isNullOrBlank() -> return refuse(exchange, 400, "Komentář je prázdný.")
            close && images.size() == 0 -> return refuse(exchange, 400, "K uzavření závady je potřeba fotografie.")
        }
        ticket.getAsJsonArray("comments").add(obj("text" to req["text"], "date" to rfc3339.format(Date()), "images" to images))
        if (close) ticket.addProperty("status", CLOSED)
        json(exchange, JsonObject())
    }

    private fun sendDefect(exchange: HttpExchange, baseUrl: String) {
        val parts = parts(exchange)
        val fields = listOf("clientId", "title", "text", "lat", "lng", "address", "time", "category", "instanceId")
            .associateWith { parts[it]?.toString(Charsets.UTF_8).orEmpty() }
        val photo = parts["attachments[1]"]
        if (photo == null || fields.any { (name, value) -> name != "instanceId" && value.isBlank() } || fields["lat"]!!.toDoubleOrNull() == null)
            return refuse(exchange, 400, "Neúplné hlášení závady.")
        val defect = fields + mapOf("guid" to (8500 + defects.size).toString(), "photo" to upload(photo, baseUrl),
            "email" to parts["email"]?.toString(Charsets.UTF_8).orEmpty())
        defects.add(defect)
        respond(exchange, "application/xml; charset=utf-8", defectsFeed(listOf(defect)).toByteArray())
    }

    /** The defects as the content feed's items (type 7) with their category and state (open) and their photo. */
    private fun defectsFeed(list: List<Map<String, String>>) = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cityguide><entities>")
        list.forEach { d ->
            val date = runCatching { feedDate.parse(d["time"]!!) }.getOrNull() ?: Date()
            append("<item guid=\"${d["guid"]}\" type=\"7\" latitude=\"${d["lat"]}\" longitude=\"${d["lng"]}\" releaseDate=\"${feedDate.format(date)}\">")
            append("<title>${xml(d["title"])}</title><subtitle>${xml(d["category"])}</subtitle><place>${xml(d["address"])}</place><text>${xml(d["text"])}</text></item>")
            val category = obj("category" to d["category"], "status" to OPEN).toString()
            append("<attribute guid=\"${d["guid"]}1\" attributeItem=\"${d["guid"]}\" type=\"8\"><value>${xml(category)}</value></attribute>")
            append("<attribute guid=\"${d["guid"]}2\" attributeItem=\"${d["guid"]}\" type=\"1\"><url>${xml(d["photo"])}</url></attribute>")
        }
        append("</entities></cityguide>")
    }

    private fun addEvent(exchange: HttpExchange, baseUrl: String) {
        val parts = parts(exchange)
        val fields = listOf("title", "category", "place", "placeNote", "desc", "url", "dateFrom", "dateTo", "email", "phone", "lat", "lng")
            .associateWith { parts[it]?.toString(Charsets.UTF_8) }
        val photos = parts.filterKeys { it.startsWith("attachments[") }.values
        val missing = listOf("title", "category", "desc", "dateFrom", "dateTo", "email", "lat", "lng").any { fields[it].isNullOrBlank() }
        if (missing || photos.isEmpty() || !emailRegex.matches(fields["email"]!!)) return refuse(exchange, 400, "Neúplná akce.")
        events.add(JsonObject().apply {
            fields.forEach { (name, value) -> addProperty(name, value) }
            add("photos", JsonArray().apply { photos.forEach { add(upload(it, baseUrl)) } })
        })
        json(exchange, JsonObject())
    }

    private fun ticket(exchange: HttpExchange, id: String, then: (JsonObject) -> Unit) =
        tickets.firstOrNull { it["id"].asString == id }?.let(then) ?: refuse(exchange, 404, "Závada neexistuje.")

    /** The photos sent in base64, stored; their urls. */
    private fun upload(images: JsonArray?, baseUrl: String) = JsonArray().apply {
        images?.forEach { image -> image.asJsonObject.string("base64")?.let { add(upload(Base64.getMimeDecoder().decode(it), baseUrl)) } }
    }

    private fun upload(bytes: ByteArray, baseUrl: String): String {
        uploads.add(bytes)
        return "${baseUrl}uploads/${uploads.size - 1}.jpg"
    }

    /** The parts of a multipart/form-data request by their names. */
    private fun parts(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return emptyMap()
        val reader = MultipartReader(exchange.requestBody.source().buffer(), boundary.trim('"'))
        return generateSequence { reader.nextPart() }.mapNotNull { part ->
            Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)?.let { it to part.body.readByteArray() }
        }.toMap()
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String) =
        json(exchange, obj("errorCode" to status, "message" to message), status)

    private fun obj(vararg properties: Pair<String, Any?>) = JsonObject().apply {
        properties.forEach { (name, value) ->
            when (value) {
                is JsonElement -> add(name, value)
                is Number -> addProperty(name, value)
                is String -> addProperty(name, value)
            }
        }
    }

    private fun JsonElement?.isNull() = this == null || isJsonNull

    private fun xml(text: String?) = text.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
