package cz.jalmevel.localserver

import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot

/**
 * Stands in for the city's transport backends and the map feed (data under localserver/maps/):
 * - GET mhd/departures?stop=&count=: a stop's next departures (at most count) within three hours,
 *   from the timetable maps/timetable.csv with its live delays, and the stop's alerts
 *   (maps/alerts.csv), as BUSSTOP_DEPART ("line;destination;subtitle;time;delay code;low floor")
 *   and BUSSTOP_ALERT attributes of a content feed; a request without a stop is refused (400);
 * - GET maps/vehicles: where the buses of maps/vehicles.csv are now (each goes to and fro along
 *   its route once a round), as items with their heading (BUS_DIRECTION);
 * - GET maps/parking?g[item guid]=car park code&...: the free and all spots of the car parks asked
 *   for ("free/all", maps/parking.csv), as PARKING_FREE_SPOTS attributes of the items;
 * - GET maps/content.xml: the follow-up feed of the maps and transport sections (maps/content.xml),
 *   its dates "{{+N}}" being N days from today.
 * The editor's closures and custom layers and the advanced map's styles and places are plain files.
 */
internal class MapsBackend : Backend {
    private val feedDate = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        if (exchange.requestMethod != "GET") return false
        val body = when (path) {
            "mhd/departures" -> departures(exchange.query()) ?: return true.also { exchange.sendResponseHeaders(400, -1) }
            "maps/vehicles" -> vehicles()
            "maps/parking" -> parking(exchange.query())
            "maps/content.xml" -> data("content.xml").replace("{{base}}", baseUrl)
                    .replace(Regex("\\{\\{\\+(\\d+)}}")) { LocalDate.now().plusDays(it.groupValues[1].toLong()).format(feedDate) }
            else -> return false
        }
        respond(exchange, "application/xml; charset=utf-8", body.toByteArray())
        return true
    }

    private fun data(name: String) = MapsBackend::class.java.getResource("/localserver/maps/$name")!!.readText()

    /** The rows of a ';'-separated data file, comments and blank lines left out. */
    private fun rows(name: String) = data(name).lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split(';') }

    private fun feed(entities: List<String>) = entities.joinToString("\n", "<cityguide><entities>\n", "\n</entities></cityguide>")

    private fun attribute(guid: Long, type: Int, value: String, item: Long? = null) =
            "<attribute guid=\"$guid\"${item?.let { " attributeItem=\"$it\"" } ?: ""} type=\"$type\"><value>${escape(value)}</value></attribute>"

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Timetable rows: stop;line;destination;first;last (HH:mm);every (min);delay (min, empty: no
     * live data);low floor (1/0). A departure shows the minutes to it ("5 min") within the hour,
     * else its time; its delay code is 0 on time, 2 late, 1 without live data.
     */
    private fun departures(query: Map<String, String>): String? {
        val stop = query["stop"]?.takeIf { it.isNotBlank() } ?: return null
        val count = query["count"]?.toIntOrNull() ?: 16
        val now = LocalDateTime.now()
        val from = now.withSecond(0).withNano(0)
        val departs = rows("timetable.csv").filter { it[0] == stop }.flatMap { row ->
            val (first, last) = LocalTime.parse(row[3]) to LocalTime.parse(row[4])
            val delay = row[6].toLongOrNull()
            listOf(from.toLocalDate(), from.toLocalDate().plusDays(1)).flatMap { day ->
                generateSequence(day.atTime(first)) { it.plusMinutes(row[5].toLong()) }
                        .takeWhile { it.toLocalDate() == day && !it.toLocalTime().isAfter(last) }.toList()
            }.map { it.plusMinutes(delay ?: 0) }
                    .filter { !it.isBefore(from) && it.isBefore(now.plusHours(3)) }
                    .map { Triple(it, row, delay) }
        }.sortedBy { it.first }.take(count)
        val alerts = rows("alerts.csv").filter { it[0] == stop }.mapIndexed { i, row -> attribute(i + 1L, 4, row[1]) }
        return feed(alerts + departs.mapIndexed { i, (time, row, delay) ->
            val minutes = ChronoUnit.MINUTES.between(now, time)
            val shown = if (minutes < 60) "$minutes min" else time.toLocalTime().toString()
            val code = when { delay == null -> "1"; delay > 0 -> "2"; else -> "0" }
            val subtitle = if (delay != null && delay > 0) "zpoždění $delay min" else ""
            attribute(100L + i, 5, listOf(row[1], row[2], subtitle, shown, code, row[7]).joinToString(";"))
        })
    }

    /** Vehicle rows: guid;line;pin colour (iconId);round (min);route as "lat lon" points joined by ','. */
    private fun vehicles(): String = feed(rows("vehicles.csv").flatMap { row ->
        val guid = row[0].toLong()
        val route = row[4].split(',').map { point -> point.trim().split(' ').let { it[0].toDouble() to it[1].toDouble() } }
        val round = row[3].toLong() * 60_000
        // There and back: the first half of a round goes along the route, the second half back.
        val phase = (System.currentTimeMillis() % round).toDouble() / round * 2
        val path = if (phase <= 1) route else route.reversed()
        val (position, heading) = along(path, if (phase <= 1) phase else phase - 1)
        listOf("<item guid=\"$guid\" type=\"1\" latitude=\"${position.first}\" longitude=\"${position.second}\"><title>${escape(row[1])}</title><iconId>${row[2]}</iconId></item>",
                attribute(guid + 1, 7, "%.0f".format(heading), guid))
    })

    /** The point at [fraction] of the path's length and the heading there (degrees from north). */
    private fun along(path: List<Pair<Double, Double>>, fraction: Double): Pair<Pair<Double, Double>, Double> {
        val scale = cos(Math.toRadians(path[0].first))
        val lengths = path.zipWithNext { a, b -> hypot(b.first - a.first, (b.second - a.second) * scale) }
        var rest = fraction * lengths.sum()
        for ((i, length) in lengths.withIndex()) {
            val (a, b) = path[i] to path[i + 1]
            val heading = (Math.toDegrees(atan2((b.second - a.second) * scale, b.first - a.first)) + 360) % 360
            if (rest <= length || i == lengths.lastIndex) {
                val t = if (length == 0.0) 0.0 else (rest / length).coerceIn(0.0, 1.0)
                return (a.first + t * (b.first - a.first) to a.second + t * (b.second - a.second)) to heading
            }
            rest -= length
        }
        return path.last() to 0.0
    }

    /** Car park rows: code;free;all. Items asked for with an unknown code get nothing. */
    private fun parking(query: Map<String, String>): String {
        val spots = rows("parking.csv").associate { it[0] to "${it[1]}/${it[2]}" }
        return feed(query.mapNotNull { (key, code) ->
            val item = Regex("g\\[(\\d+)]").matchEntire(key)?.groupValues?.get(1)?.toLong() ?: return@mapNotNull null
            spots[code]?.let { attribute(item + 1_000_000, 18, it, item) }
        })
    }
}
