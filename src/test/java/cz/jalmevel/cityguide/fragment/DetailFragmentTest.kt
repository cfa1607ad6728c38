package cz.jalmevel.cityguide.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The item detail and the favourites, as a user reaches them in MainActivity on the local server's feed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class DetailFragmentTest {

    // Other tests need port 8377 free (an unreachable server)
    @After
    fun stopServer() = LocalServer.start().stop()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** The app after its start-up import, on the dashboard. */
    private fun startApp(): MainActivity {
        LocalServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.navigator.isDashboardAdded() }
        return activity
    }

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    /** The texts the current screen shows, once its list has been laid out. */
    private fun MainActivity.shownTexts(): List<String> {
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(findViewById(R.id.container))
        return texts
    }

    private fun MainActivity.openCastleDetail() {
        navigator.navigateToDetail(guid = 100L)
        idleUntil { screen() is DetailFragment }
    }

    private fun MainActivity.tapFavourite() {
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        val favourite = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == getString(R.string.favourite) }
        assertTrue(menu.performIdentifierAction(favourite.itemId, 0))
    }

    @Test
    fun anItemOpensItsDetailWithItsHtmlBlocks() {
        val activity = startApp()
        activity.openCastleDetail()

        val texts = activity.shownTexts()
        // the title, then the HTML's heading, paragraph and list
        assertEquals(2, texts.count { it == "Hrad Lipnice" })
        assertTrue(texts.toString(), texts.any { it.startsWith("Jeden z největších hradů v Čechách.") })
        assertTrue(texts.toString(), texts.any { it.endsWith("prohlídka paláce") })
        assertTrue(texts.toString(), texts.any { it.endsWith("vyhlídka z věže") })
        // the item's place and contacts
        assertTrue(texts.contains("Hradní 1, Lipnice"))
        assertTrue(texts.contains("+420 569 486 135"))
    }

    @Test
    fun aFavouriteShowsInFavoritesAndGoesWhenRemoved() {
        val activity = startApp()
        activity.openCastleDetail()
        activity.tapFavourite()

        openFavourites(activity.screen()!!)()
        idleUntil { activity.screen() is FavoriteFragment }
        // under its section's header
        val favourites = activity.shownTexts()
        assertTrue(favourites.toString(), favourites.containsAll(listOf("Památky", "Hrad Lipnice")))

        activity.onBackPressed()
        idleUntil { activity.screen() is DetailFragment }
        activity.tapFavourite()

        openFavourites(activity.screen()!!)()
        idleUntil { activity.screen() is FavoriteFragment }
        val afterRemoval = activity.shownTexts()
        assertFalse(afterRemoval.toString(), afterRemoval.contains("Hrad Lipnice"))
        assertFalse(afterRemoval.contains("Památky"))
    }
}
