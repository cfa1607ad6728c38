package cz.jalmevel.localserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

/**
 * Stands in for the staff side of the ticketing service (Ticketing Profi), on the tickets of
 * [TicketsBackend], so that what the staff change is what the citizens list:
 * - POST profi/login ({user:{login, password}}): the staff member of tickets/staff.csv with that e-mail
 *   and password, {data:{id, firstName, email}}; a wrong or missing one is refused (401, {error}).
 * - GET profi/tickets, GET profi/tickets/<id>, POST profi/tickets/<id>/comments: as the citizen side.
 * - PUT profi/tickets/<id> (a TicketDraft's status and assigneeId): sets the ticket's state (one of
 *   the TicketStatus codes) and its assignee (a staff member), answered {body:{ticket, settings}};
 *   anything else is refused (400, 404 for an unknown ticket).
 */
internal object TicketProfiBackend : Backend {
    private val states = setOf(1, 2, 4)

    /** id, e-mail, password, first name. */
    private val staff = LocalServer::class.java.getResource("/localserver/tickets/staff.csv")!!.readText().lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split(';') }

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        val segments = path.split('/')
        if (segments[0] != "profi") return false
        when {
            path == "profi/login" && exchange.requestMethod == "POST" -> login(exchange)
            segments.size == 3 && segments[1] == "tickets" && exchange.requestMethod == "PUT" -> edit(exchange, segments[2])
            segments.getOrNull(1) == "tickets" -> return TicketsBackend.serve(exchange, path.removePrefix("profi/"), baseUrl)
            else -> return false
        }
        return true
    }

    private fun login(exchange: HttpExchange) {
        val user = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject["user"]?.asJsonObject
        val member = staff.firstOrNull { it[1] == user?.string("login") && it[2] == user?.string("password") }
            ?: return json(exchange, JsonObject().apply { addProperty("error", "Nesprávný e-mail nebo heslo.") }, 401)
        json(exchange, JsonObject().apply { add("data", user(member)) })
    }

    private fun edit(exchange: HttpExchange, id: String): Unit = synchronized(TicketsBackend) {
        val change = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject
        val ticket = TicketsBackend.tickets.firstOrNull { it["id"].asString == id } ?: return refuse(exchange, 404, "Závada neexistuje.")
        val status = change.string("status")?.toIntOrNull()
        val assigneeId = change.string("assigneeId")
        val assignee = staff.firstOrNull { it[0] == assigneeId }
        when {
            change.string("status") == null && assigneeId == null -> return refuse(exchange, 400, "Žádná změna.")
            change.string("status") != null && status !in states -> return refuse(exchange, 400, "Neznámý stav.")
            assigneeId != null && assignee == null -> return refuse(exchange, 400, "Neznámý pracovník.")
        }
        status?.let { ticket.addProperty("status", it) }
        assignee?.let { ticket.add("assignee", user(it)) }
        json(exchange, JsonObject().apply { add("body", JsonObject().apply { add("ticket", ticket); add("settings", JsonObject()) }) })
    }

    private fun user(member: List<String>) = JsonObject().apply {
        addProperty("id", member[0])
        addProperty("email", member[1])
        addProperty("firstName", member[3])
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String) =
        json(exchange, JsonObject().apply { addProperty("errorCode", status); addProperty("message", message) }, status)

}
