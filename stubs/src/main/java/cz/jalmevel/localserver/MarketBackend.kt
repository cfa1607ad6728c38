/*
 * Answers marketplace and rating requests from state held in memory on this object, with each
 * request routed by matching its path against the patterns in a fixed order while holding the
 * object's lock. A list's file is loaded the first time its slug is requested, and its items then
 * move into one shared item list, so a list's items appear only once that list has been asked for.
 * Items, photos and comments all draw their ids from one counter. Ratings are kept per guid and
 * per user, and copies of items sent out carry the average and count of the ratings under the
 * item's id.
 */
package cz.jalmevel.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale

/**
 * Stands in for the app's marketplace backend (its MpService) and its ratings (RatingService). The
 * lists come from mp/<slug>.json (items, what the list and the user's own list allow, the
 * categories); what the app sends is kept in memory.
 * - GET mp/<slug>/items: the list; GET mp/<slug>/my: the signed-in user's items.
 * - POST mp/item (a new item: a title and known categories; new photos as base64 "data", then served at
 *   mp/image/<id>.jpg), PUT mp/item (an edit), DELETE mp/item/<id>: only by the signed-in user, an edit or a
 *   deletion only by the item's author.
 * - GET mp/item/<id>/comments; POST mp/comment (on the item parent.id, or a reply in the thread of
 *   parent.comment_id): the item's threads.
 * - POST mp/report and mp/comment/report ({id, value: {description}}) for an item or a comment that exists;
 *   a GET there lists the reports.
 * - GET rating/<guid> (average and count), rating/<guid>/comments; POST rating/<guid> ({rating: 1-5,
 *   description}; one per user, a new one replaces it). An item's rating is that of its id (a rating updates
 *   the item).
 * The user is the one the app signed in (Authorization: Bearer <ID token>, X-User-Email): the sign-in
 * service is a stand-in, so the e-mail is taken as given. Refusals answer {errorCode} with 400, 401, 403
 * or 404.
 */
internal object MarketBackend : Backend {
    private const val JSON = "application/json; charset=utf-8"

    private class Thread(val main: JsonObject, val reactions: MutableList<JsonObject> = mutableListOf())

    private class Rating(val rating: Int, val description: String, val date: Date)

    private val lists = mutableMapOf<String, JsonObject>()
    private val items = mutableListOf<JsonObject>()
    private val threads = mutableMapOf<Long, MutableList<Thread>>()
    private val ratings = mutableMapOf<String, MutableMap<String, Rating>>()
    private val reports = mutableMapOf("mp/report" to JsonArray(), "mp/comment/report" to JsonArray())
    private val images = mutableMapOf<Long, ByteArray>()
    private var nextId = 12500L

    private val itemPath = Regex("mp/item/(\\d+)")
    private val commentsPath = Regex("mp/item/(\\d+)/comments")
    private val imagePath = Regex("mp/image/(\\d+)\\.jpg")
    private val listPath = Regex("mp/([^/]+)/(items|my)")
    private val ratingPath = Regex("rating/([^/]+)(/comments)?")

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        if (!path.startsWith("mp/") && !path.startsWith("rating/")) return false
        synchronized(this) {
            val method = exchange.requestMethod
            val user = user(exchange)
            listPath.matchEntire(path)?.takeIf { method == "GET" }?.let { return list(exchange, it.groupValues[1], it.groupValues[2] == "my", user, baseUrl) }
            ratingPath.matchEntire(path)?.let { return rating(exchange, it.groupValues[1], it.groupValues[2].isNotEmpty(), user) }
            commentsPath.matchEntire(path)?.takeIf { method == "GET" }?.let { return threads(exchange, it.groupValues[1].toLong()) }
            imagePath.matchEntire(path)?.let { m -> images[m.groupValues[1].toLong()]?.let { respond(exchange, "image/jpeg", it); return true } }
            reports[path]?.let { list ->
                if (method == "POST") return report(exchange, path, list)
                return answer(exchange, list)
            }
            if (path == "mp/comment" && method == "POST") return comment(exchange, user)
            if (path == "mp/item" && (method == "POST" || method == "PUT")) return save(exchange, method == "POST", user, baseUrl)
            itemPath.matchEntire(path)?.takeIf { method == "DELETE" }?.let { return delete(exchange, it.groupValues[1].toLong(), user) }
        }
        return refuse(exchange, 404, "NOT_FOUND")
    }

    /** The signed-in user's e-mail, or null. */
    private fun user(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        return exchange.requestHeaders.getFirst("X-User-Email")?.takeIf { !token.isNullOrEmpty() && it.contains('@') }
    }

    /** The list of the slug (its file read once; the items then kept here). */
    private fun conf(slug: String, baseUrl: String): JsonObject? = lists[slug] ?: run {
        val text = MarketBackend::class.java.getResource("/localserver/mp/$slug.json")?.readText() ?: return null
        JsonParser.parseString(text.replace("{{base}}", baseUrl)).asJsonObject.also { conf ->
            lists[slug] = conf
            conf.getAsJsonArray("items").forEach { items.add(it.asJsonObject) }
            conf.remove("items")
        }
    }

    private fun list(exchange: HttpExchange, slug: String, mine: Boolean, user: String?, baseUrl: String): Boolean {
        val conf = conf(slug, baseUrl) ?: return refuse(exchange, 404, "UNKNOWN_LIST")
        if (mine && user == null) return refuse(exchange, 401, "LOGIN_REQUIRED")
        val shown = items.filter { it.slug() == slug && (!mine || it.string("author") == user) }
        return answer(exchange, JsonObject().apply {
            add("items", JsonArray().apply { shown.forEach { add(withRating(it)) } })
            add("basicConf", conf.get(if (mine) "userBasicConf" else "basicConf"))
            add("filterConf", conf.get("filterConf"))
        })
    }

    private fun withRating(item: JsonObject) = item.deepCopy().apply {
        ratings[item.string("id")]?.values?.takeIf { it.isNotEmpty() }?.let { given ->
            add("rating", JsonObject().apply {
                addProperty("currentValue", given.map { it.rating }.average())
                addProperty("voteNumber", given.size)
            })
        }
    }

    private fun save(exchange: HttpExchange, create: Boolean, user: String?, baseUrl: String): Boolean {
        user ?: return refuse(exchange, 401, "LOGIN_REQUIRED")
        val sent = exchange.jsonBody() ?: return refuse(exchange, 400, "NO_ITEM")
        val old = if (create) null else items.firstOrNull { it.string("id") == sent.string("id") } ?: return refuse(exchange, 404, "UNKNOWN_ITEM")
        if (old != null && old.string("author") != user) return refuse(exchange, 403, "NOT_AUTHOR")
        val slug = old?.slug() ?: sent.getAsJsonObject("parent")?.string("slug") ?: ""
        val conf = conf(slug, baseUrl) ?: return refuse(exchange, 404, "UNKNOWN_LIST")
        if (sent.string("title").isNullOrBlank()) return refuse(exchange, 400, "TITLE_REQUIRED")
        val known = conf.getAsJsonObject("filterConf").getAsJsonArray("categories").flatMap { c ->
            val category = c.asJsonObject
            listOf(category.getAsJsonObject("main")) + category.getAsJsonArray("subCategories").map { it.asJsonObject }
        }.map { it.string("id") }
        if (sent.strings("categories").any { it !in known }) return refuse(exchange, 400, "UNKNOWN_CATEGORY")
        val kept = old?.getAsJsonArray("images")?.map { it.asJsonObject.string("id") }.orEmpty()
        val photos = JsonArray()
        sent.getAsJsonArray("images")?.forEach { element ->
            val image = element.asJsonObject
            val data = image.string("data")
            when {
                data != null -> {
                    val id = nextId++
                    images[id] = Base64.getMimeDecoder().decode(data)
                    photos.add(JsonObject().apply { addProperty("id", id); addProperty("url", "${baseUrl}mp/image/$id.jpg") })
                }
                image.string("id") in kept -> photos.add(image)
                else -> return refuse(exchange, 400, "UNKNOWN_IMAGE")
            }
        }
        val item = old ?: JsonObject().apply {
            addProperty("id", nextId++)
            addProperty("author", user)
            add("parent", JsonObject().apply { addProperty("slug", slug) })
            add("contacts", JsonArray().apply { add(JsonObject().apply { addProperty("name", user.substringBefore('@')); addProperty("email", user) }) })
            items.add(this)
        }
        listOf("title", "text", "price", "categories", "dates", "location").forEach { key -> item.add(key, sent.get(key)) }
        item.add("images", photos)
        item.addProperty("updateDate", now())
        return answer(exchange, JsonObject().apply { add("item", withRating(item)) })
    }

    private fun delete(exchange: HttpExchange, id: Long, user: String?): Boolean {
        user ?: return refuse(exchange, 401, "LOGIN_REQUIRED")
        val item = items.firstOrNull { it.string("id") == id.toString() } ?: return refuse(exchange, 404, "UNKNOWN_ITEM")
        if (item.string("author") != user) return refuse(exchange, 403, "NOT_AUTHOR")
        items.remove(item)
        return answer(exchange, JsonObject())
    }

    private fun threads(exchange: HttpExchange, id: Long): Boolean {
        if (items.none { it.string("id") == id.toString() }) return refuse(exchange, 404, "UNKNOWN_ITEM")
        return answer(exchange, JsonObject().apply {
            add("commentThreads", JsonArray().apply {
                threads[id].orEmpty().forEach { thread ->
                    add(JsonObject().apply {
                        add("main", thread.main)
                        add("commentReactions", JsonArray().apply { thread.reactions.forEach { add(it) } })
                    })
                }
            })
        })
    }

    private fun comment(exchange: HttpExchange, user: String?): Boolean {
        user ?: return refuse(exchange, 401, "LOGIN_REQUIRED")
        val sent = exchange.jsonBody() ?: return refuse(exchange, 400, "NO_COMMENT")
        val text = sent.string("text")?.takeIf { it.isNotBlank() } ?: return refuse(exchange, 400, "TEXT_REQUIRED")
        val parent = sent.getAsJsonObject("parent")
        val comment = JsonObject().apply {
            addProperty("id", nextId++)
            add("creator", JsonObject().apply { addProperty("name", user.substringBefore('@')) })
            addProperty("realeaseDate", SimpleDateFormat("d. M. yyyy H:mm", Locale("cs")).format(Date()))
            addProperty("text", text)
        }
        val threadId = parent?.string("comment_id")
        val itemId = if (threadId != null) {
            val (id, thread) = threads.entries.firstNotNullOfOrNull { (id, list) -> list.firstOrNull { it.main.string("id") == threadId }?.let { id to it } }
                ?: return refuse(exchange, 404, "UNKNOWN_COMMENT")
            comment.addProperty("comment_id", threadId.toLong())
            thread.reactions.add(comment)
            id
        } else {
            val id = parent?.string("id")?.toLongOrNull()?.takeIf { id -> items.any { it.string("id") == id.toString() } }
                ?: return refuse(exchange, 404, "UNKNOWN_ITEM")
            threads.getOrPut(id) { mutableListOf() }.add(Thread(comment))
            id
        }
        return threads(exchange, itemId)
    }

    private fun report(exchange: HttpExchange, path: String, list: JsonArray): Boolean {
        val sent = exchange.jsonBody() ?: return refuse(exchange, 400, "NO_REPORT")
        val id = sent.string("id")
        val exists = if (path == "mp/report") items.any { it.string("id") == id }
        else threads.values.flatten().any { t -> t.main.string("id") == id || t.reactions.any { it.string("id") == id } }
        if (!exists) return refuse(exchange, 404, if (path == "mp/report") "UNKNOWN_ITEM" else "UNKNOWN_COMMENT")
        list.add(sent)
        return answer(exchange, JsonObject())
    }

    private fun rating(exchange: HttpExchange, guid: String, comments: Boolean, user: String?): Boolean {
        val given = ratings.getOrPut(guid) { mutableMapOf() }
        if (exchange.requestMethod == "POST" && !comments) {
            user ?: return refuse(exchange, 401, "LOGIN_REQUIRED")
            val sent = exchange.jsonBody() ?: return refuse(exchange, 400, "NO_RATING")
            val stars = sent.get("rating")?.takeUnless { it.isJsonNull }?.asInt
            if (stars == null || stars !in 1..5) return refuse(exchange, 400, "RATING_OUT_OF_RANGE")
            given[user] = Rating(stars, sent.string("description") ?: "", Date())
            // a rated item has changed
            items.firstOrNull { it.string("id") == guid }?.addProperty("updateDate", now())
        } else if (exchange.requestMethod != "GET") return refuse(exchange, 404, "NOT_FOUND")
        if (comments) return answer(exchange, JsonArray().apply {
            given.values.sortedByDescending { it.date }.forEach { rating ->
                add(JsonObject().apply {
                    addProperty("description", rating.description)
                    addProperty("rating", rating.rating)
                    addProperty("createdAtText", SimpleDateFormat("d. M. yyyy", Locale("cs")).format(rating.date))
                })
            }
        })
        return answer(exchange, JsonObject().apply {
            addProperty("avgRating", if (given.isEmpty()) 0.0 else given.values.map { it.rating }.average())
            addProperty("count", given.size)
        })
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT).format(Date())

    private fun answer(exchange: HttpExchange, body: JsonElement): Boolean {
        respond(exchange, JSON, body.toString().toByteArray())
        return true
    }

    private fun refuse(exchange: HttpExchange, status: Int, code: String): Boolean {
        respond(exchange, JSON, JsonObject().apply { addProperty("errorCode", code) }.toString().toByteArray(), status)
        return true
    }

    private fun JsonObject.slug() = getAsJsonObject("parent")?.string("slug")

}
