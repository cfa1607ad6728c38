package cz.jalmevel.cityguide.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.et_kutils.toString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

/** The home feed in MainActivity on the local server: the weather days and the latest news. */
@RunWith(RobolectricTestRunner::class)
// tall enough for the whole feed to be laid out
@Config(qualifiers = "w360dp-h2000dp")
class PinpointFragmentTest {

    @get:Rule
    val app = StartedApp()

    @Test
    fun listsTheWeatherDaysAndTheLatestNews() {
        val activity = app.start()
        activity.navigator.navigate(PinpointFragment())
        val temperatures = listOf(R.id.temperature1TextView, R.id.temperature2TextView, R.id.temperature3TextView,
                R.id.temperature4TextView, R.id.temperature5TextView)
        idleUntil { activity.findViewById<TextView>(R.id.temperature5TextView)?.text?.isNotEmpty() == true }
        idle()
        assertTrue(activity.currentScreen is PinpointFragment)

        // The local server's days for the place nearest to the config's default location (not Praha's),
        // from today on.
        assertEquals(listOf("21|14", "19|12", "17|10", "15|10", "18|8"),
                temperatures.map { activity.findViewById<TextView>(it).text.toString() })
        val noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000
        assertEquals((0..4).map { Date(noon + it * 86_400_000L).toString("EE").uppercase() },
                listOf(R.id.day1TextView, R.id.day2TextView, R.id.day3TextView, R.id.day4TextView, R.id.day5TextView)
                        .map { activity.findViewById<TextView>(it).text.toString() })

        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(activity.findViewById(R.id.container))
        // The news section's latest item, under its header
        val news = texts.indexOf(activity.getString(R.string.latest_news))
        assertEquals("Uzavírka Hradní ulice", texts.drop(news + 1).first { it != activity.getString(R.string.show_all) })
    }
}
