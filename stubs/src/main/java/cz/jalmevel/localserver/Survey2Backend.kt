package cz.jalmevel.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange

/**
 * Stands in for the app's survey backend (its Survey2Service). GET survey2/list answers the surveys
 * of survey2/surveys.json as {"body":{"list":[...]}}; POST survey2/<id>/answers takes the answers
 * to one survey ([{id, choices, otherText, otherTextChecked, text, number}], one per question),
 * checks them against its questions (a required question left unanswered, a choice the question
 * does not offer, too many choices, an "other" answer where none is allowed, a rating out of
 * range, a text too long: 400 with {errorCode, message}; an unknown survey: 404) and keeps them.
 * The app names no user: once answers to a survey are kept, the list gives it as "answered", with
 * the last answers given and each question's results (votes, choices counted, "other" answers,
 * average rating).
 */
internal object Survey2Backend : Backend {
    private const val JSON = "application/json; charset=utf-8"

    private val surveys: JsonArray by lazy {
        JsonParser.parseString(LocalServer::class.java.getResource("/localserver/survey2/surveys.json")!!.readText()).asJsonArray
    }

    /** The answers kept for each survey, in the order they came. */
    private val answers = mutableMapOf<String, MutableList<JsonArray>>()

    private val answersPath = Regex("survey2/([^/]+)/answers")

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        if (path == "survey2/list" && exchange.requestMethod == "GET") {
            val list = JsonArray().apply { surveys.forEach { add(withResults(it.asJsonObject)) } }
            val body = JsonObject().apply { add("body", JsonObject().apply { add("list", list) }) }
            respond(exchange, JSON, body.toString().toByteArray())
            return true
        }
        val id = answersPath.matchEntire(path)?.groupValues?.get(1) ?: return false
        if (exchange.requestMethod != "POST") return false
        val survey = surveys.map { it.asJsonObject }.firstOrNull { it.string("id") == id }
            ?: return refuse(exchange, 404, "Anketa $id neexistuje.")
        val sent = runCatching { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonArray }.getOrNull()
            ?: return refuse(exchange, 400, "Odpovědi chybí.")
        fault(survey, sent.map { it.asJsonObject })?.let { return refuse(exchange, 400, it) }
        synchronized(answers) { answers.getOrPut(id) { mutableListOf() }.add(sent) }
        respond(exchange, JSON, "{}".toByteArray())
        return true
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String): Boolean {
        val error = JsonObject().apply { addProperty("errorCode", status); addProperty("message", message) }
        respond(exchange, JSON, error.toString().toByteArray(), status)
        return true
    }

    /** What is wrong with the answers to the survey's questions, or null when nothing is. */
    private fun fault(survey: JsonObject, sent: List<JsonObject>): String? {
        val questions = survey.getAsJsonArray("questions").map { it.asJsonObject }
        sent.firstOrNull { answer -> questions.none { it.string("id") == answer.string("id") } }
            ?.let { return "Otázka ${it.string("id")} v anketě není." }
        for (question in questions) {
            val title = question.string("title")
            val answer = sent.firstOrNull { it.string("id") == question.string("id") }
            if (answer == null || !answered(answer)) {
                if (question.bool("is_required")) return "Otázka „$title“ je povinná."
                continue
            }
            val choices = answer.strings("choices")
            val offered = question.strings("choices")
            choices.firstOrNull { it !in offered }?.let { return "Otázka „$title“ nenabízí odpověď „$it“." }
            val other = other(answer) != null
            if (other && !question.bool("show_other")) return "Otázka „$title“ nemá vlastní odpověď."
            val max = question.get("max_selected_answers")?.takeUnless { it.isJsonNull }?.asInt
            if (max != null && choices.size + (if (other) 1 else 0) > max) return "Otázka „$title“ dovoluje nejvýš $max odpovědi."
            val number = answer.get("number")?.takeUnless { it.isJsonNull }?.asFloat
            val maxRating = question.get("max_rating")?.takeUnless { it.isJsonNull }?.asInt ?: 5
            if (number != null && (number < 0 || number > maxRating)) return "Hodnocení otázky „$title“ je mimo 0 až $maxRating."
            val maxText = question.get("max_text_input")?.takeUnless { it.isJsonNull }?.asInt
            if (maxText != null && (answer.string("text")?.length ?: 0) > maxText) return "Odpověď na otázku „$title“ je delší než $maxText znaků."
        }
        return null
    }

    /** The survey as listed: once answered, with the last answers and each question's results. */
    private fun withResults(survey: JsonObject): JsonObject {
        val kept = synchronized(answers) { answers[survey.string("id")]?.map { it.map { a -> a.asJsonObject } }.orEmpty() }
        val listed = survey.deepCopy()
        if (kept.isEmpty()) return listed
        listed.addProperty("answer_status", "answered")
        listed.getAsJsonArray("questions").map { it.asJsonObject }.forEach { question ->
            fun answerIn(answers: List<JsonObject>) = answers.firstOrNull { it.string("id") == question.string("id") && answered(it) }
            val given = kept.mapNotNull { answerIn(it) }
            answerIn(kept.last())?.let { last ->
                question.add("answer", JsonObject().apply {
                    addProperty("text", last.string("text"))
                    add("number", last.get("number"))
                    addProperty("other_text", other(last))
                    add("choices", last.get("choices"))
                })
            }
            val numbers = given.mapNotNull { it.get("number")?.takeUnless { n -> n.isJsonNull }?.asDouble }
            question.add("statistics", JsonObject().apply {
                addProperty("vote_count", given.size)
                addProperty("other_text_count", given.count { other(it) != null })
                if (numbers.isNotEmpty()) addProperty("number_average", numbers.average())
                add("choices", JsonArray().apply {
                    question.strings("choices").forEach { choice ->
                        add(JsonObject().apply {
                            addProperty("text", choice)
                            addProperty("value", given.count { choice in it.strings("choices") })
                        })
                    }
                })
            })
        }
        return listed
    }

    /** The "other" text of an answer, when it is chosen and not blank. */
    private fun other(answer: JsonObject): String? =
        answer.string("otherText")?.takeIf { answer.bool("otherTextChecked") && it.isNotBlank() }

    private fun answered(answer: JsonObject) = answer.strings("choices").isNotEmpty() || other(answer) != null ||
        !answer.string("text").isNullOrBlank() || answer.get("number")?.isJsonNull == false

    private fun JsonObject.bool(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
}
