package cz.jalmevel.localserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.security.SecureRandom
import java.util.UUID

/**
 * Stands in for the app's push notification and SMS alert backends.
 * Push notifications (the topics are push/notifications.json's groups): POST notification/token
 * {instance_id, instance_id_old, name} registers a device's push token (a known old token keeps its
 * device) and answers {"body":{"device_info":{"id"}}}; POST notification/topics {subscribed, unsubscribed}
 * from the device whose token the header InstanceId names (else 401) subscribes and unsubscribes its
 * topics (a new device has each topic's default) and answers the groups with the device's value of each
 * topic, {"body":{"notif_groups":[...]}}; an unknown topic: 400.
 * SMS alerts (the topics of push/sms_topics.json): GET sms/topics; POST sms/registration {phone, name,
 * topics: "1,3", code} registers a phone and texts it a new verification code (code null), or, with the
 * verified code, changes its name and topics; POST sms/verify {phone, code} verifies it; POST sms/logout
 * {phone, code} deletes it. As the SMS gateway's stand-in GET sms/messages lists the texts sent
 * [{phone, text}]. The answers carry the user {phone, nickname, usersTopics}; a refusal answers 200 with
 * {errorCode, message, description}: 400 an invalid phone or no topic, 403 a wrong code at verification or
 * a topic change, 401 a wrong code at deletion, 404 an unknown phone.
 */
internal object PushBackend : Backend {
    private class Device(val id: String, @Volatile var token: String, val topics: MutableSet<String>)

    private class Registration(val phone: String, var nickname: String, var topics: List<Int>, val code: String, var verified: Boolean = false)

    private val groups: JsonArray by lazy { JsonParser.parseString(resource("notifications.json")).asJsonArray }
    private val smsTopics: JsonArray by lazy { JsonParser.parseString(resource("sms_topics.json")).asJsonArray }
    private val devices = mutableListOf<Device>()
    private val registrations = mutableMapOf<String, Registration>()
    private val messages = mutableListOf<Map<String, String>>()

    private fun resource(name: String) = PushBackend::class.java.getResource("/localserver/push/$name")!!.readText()

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        val post = exchange.requestMethod == "POST"
        synchronized(this) {
            when {
                path == "notification/token" && post -> token(exchange, exchange.jsonBody())
                path == "notification/topics" && post -> topics(exchange, exchange.jsonBody())
                path == "sms/topics" && !post -> json(exchange, JsonObject().apply { add("topics", smsTopics) })
                path == "sms/registration" && post -> smsRegistration(exchange, exchange.jsonBody())
                path == "sms/verify" && post -> smsVerify(exchange, exchange.jsonBody())
                path == "sms/logout" && post -> smsLogout(exchange, exchange.jsonBody())
                path == "sms/messages" && !post -> json(exchange, Gson().toJsonTree(messages))
                else -> return false
            }
        }
        return true
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun token(exchange: HttpExchange, request: JsonObject?) {
        val token = request?.text("instance_id")?.takeIf { it.isNotBlank() } ?: return exchange.sendResponseHeaders(400, -1)
        val old = request.text("instance_id_old")
        val device = devices.firstOrNull { it.token == old || it.token == token }
            ?: Device(UUID.randomUUID().toString(), token, defaults()).also { devices.add(it) }
        device.token = token
        json(exchange, JsonObject().apply {
            add("body", JsonObject().apply { add("device_info", JsonObject().apply { addProperty("id", device.id) }) })
        })
    }

    private fun items() = groups.flatMap { it.asJsonObject.getAsJsonArray("notif_items") }.map { it.asJsonObject }

    private fun defaults() = items().filter { it["default_val"].asBoolean }.map { it.text("topic")!! }.toMutableSet()

    private fun topics(exchange: HttpExchange, request: JsonObject?) {
        val device = devices.firstOrNull { it.token == exchange.requestHeaders.getFirst("InstanceId") }
            ?: return json(exchange, JsonObject().apply { addProperty("error", "Neznámé zařízení.") }, 401)
        val names = { key: String -> request?.getAsJsonArray(key)?.map { it.asString }.orEmpty() }
        val known = items().map { it.text("topic") }
        if ((names("subscribed") + names("unsubscribed")).any { it !in known })
            return json(exchange, JsonObject().apply { addProperty("error", "Neznámé téma.") }, 400)
        device.topics.addAll(names("subscribed"))
        device.topics.removeAll(names("unsubscribed").toSet())
        val answer = groups.deepCopy()
        answer.flatMap { it.asJsonObject.getAsJsonArray("notif_items") }
            .forEach { it.asJsonObject.addProperty("value", it.asJsonObject.text("topic") in device.topics) }
        json(exchange, JsonObject().apply { add("body", JsonObject().apply { add("notif_groups", answer) }) })
    }

    private fun refuse(exchange: HttpExchange, code: Int, message: String, description: String) = json(exchange, JsonObject().apply {
        addProperty("errorCode", code)
        addProperty("message", message)
        addProperty("description", description)
    })

    private fun user(exchange: HttpExchange, registration: Registration) = json(exchange, JsonObject().apply {
        add("user", JsonObject().apply {
            addProperty("phone", registration.phone)
            addProperty("nickname", registration.nickname)
            add("usersTopics", JsonArray().apply { smsTopics.filter { it.asJsonObject["id"].asInt in registration.topics }.forEach { add(it) } })
        })
    })

    private fun smsRegistration(exchange: HttpExchange, request: JsonObject?) {
        val phone = request?.text("phone")?.filter { !it.isWhitespace() }.orEmpty()
        if (!phone.matches(Regex("(\\+420)?[0-9]{9}")))
            return refuse(exchange, 400, "Neplatné telefonní číslo", "Zadejte devítimístné číslo, případně s předvolbou +420.")
        val topics = request?.text("topics").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        if (topics.isEmpty() || topics.any { id -> smsTopics.none { it.asJsonObject["id"].asInt == id } })
            return refuse(exchange, 400, "Chybí téma", "Vyberte alespoň jedno téma zpráv.")
        val code = request?.text("code")
        if (code == null) {
            val registration = Registration(phone, request?.text("name").orEmpty(), topics, (100000 + SecureRandom().nextInt(900000)).toString())
            registrations[phone] = registration
            messages.add(mapOf("phone" to phone, "text" to "Váš ověřovací kód: ${registration.code}"))
            return user(exchange, registration)
        }
        val registration = registrations[phone] ?: return refuse(exchange, 404, "Číslo není registrováno", "Zaregistrujte se znovu.")
        if (!registration.verified || registration.code != code)
            return refuse(exchange, 403, "Neplatný kód", "Ověřte číslo znovu kódem z SMS zprávy.")
        registration.nickname = request.text("name").orEmpty()
        registration.topics = topics
        user(exchange, registration)
    }

    private fun smsVerify(exchange: HttpExchange, request: JsonObject?) {
        val registration = registrations[request?.text("phone")] ?: return refuse(exchange, 404, "Číslo není registrováno", "Zaregistrujte se znovu.")
        if (registration.code != request?.text("code")) return refuse(exchange, 403, "Nesprávný kód", "Zadejte kód z poslední SMS zprávy.")
        registration.verified = true
        user(exchange, registration)
    }

    private fun smsLogout(exchange: HttpExchange, request: JsonObject?) {
        val registration = registrations[request?.text("phone")] ?: return refuse(exchange, 404, "Číslo není registrováno", "Registrace už neexistuje.")
        if (!registration.verified || registration.code != request?.text("code"))
            return refuse(exchange, 401, "Neověřené číslo", "Registraci smaže jen ověřené číslo.")
        registrations.remove(registration.phone)
        json(exchange, JsonObject())
    }
}
