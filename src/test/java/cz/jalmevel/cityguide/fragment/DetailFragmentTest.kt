/*
 * Starts the app on the local server's feed with a tall screen, so that the whole detail is laid
 * out. It opens item 100 through the navigator and checks the texts on screen. shownTexts walks
 * the container's view tree and collects the trimmed text of each visible TextView. tapFavourite
 * triggers the toolbar's heart entry. The favourites test adds the item, finds it under its
 * section header in the favourites, goes back, removes it and checks that both the item and the
 * header are gone.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The item detail and the favourites, as a user reaches them in MainActivity on the local server's feed. */
@RunWith(RobolectricTestRunner::class)
// tall enough for the whole detail to be laid out
@Config(qualifiers = "w360dp-h2000dp")
class DetailFragmentTest {

    /**
     * Starts the local server before each test and stops it afterwards.
     */
    @get:Rule
    val app = StartedApp()

    /** The texts the current screen shows. */
    private fun MainActivity.shownTexts(): List<String> {
        // Lets pending layout and data work finish, so that rows filled in late are counted.
        idle()
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // A TextView counts when its own visibility is VISIBLE; the visibility of its parents
            // is not checked.
            if (v is TextView && v.visibility == View.VISIBLE) texts.add(v.text.toString().trim())
            // Children are visited depth-first, so texts come in the order of the view tree.
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(findViewById(R.id.container))
        return texts
    }

    private fun MainActivity.openCastleDetail() {
        // Goes straight to item 100 by its guid, without taps through the lists.
        navigator.navigateToDetail(guid = 100L)
        idleUntil { currentScreen is DetailFragment }
    }

    /** A tap on the toolbar's heart. */
    private fun MainActivity.tapFavourite() {
        idle()
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        // single throws unless exactly one menu entry has the favourite title.
        val favourite = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == getString(R.string.favourite) }
        // performIdentifierAction returns true only if the entry was handled, so a missing handler
        // fails here.
        assertTrue(menu.performIdentifierAction(favourite.itemId, 0))
    }

    @Test
    fun anItemOpensItsDetailWithItsHtmlBlocks() {
        val activity = app.start()
        activity.openCastleDetail()

        val texts = activity.shownTexts()
        // the title, then the HTML's heading, paragraph and list
        assertEquals(texts.toString(), 2, texts.count { it == "Hrad Lipnice" })
        assertTrue(texts.toString(), texts.any { it.startsWith("Jeden z největších hradů v Čechách.") })
        assertTrue(texts.toString(), texts.any { it.endsWith("prohlídka paláce") })
        assertTrue(texts.toString(), texts.any { it.endsWith("vyhlídka z věže") })
        // the table's cells: a list, then a price
        assertTrue(texts.toString(), texts.any { it.endsWith("snížené vstupné") })
        // The price cell must match exactly, while the list cells are matched only by their
        // endings.
        assertTrue(texts.toString(), texts.contains("od 120 Kč"))
        // the item's place and contacts
        assertTrue(texts.toString(), texts.containsAll(listOf("Hradní 1, Lipnice", "+420 569 486 135")))
    }

    @Test
    fun aFavouriteShowsInFavoritesAndGoesWhenRemoved() {
        val activity = app.start()
        activity.openCastleDetail()
        activity.tapFavourite()

        // openFavourites returns an action for the given screen, and the action is invoked at
        // once.
        openFavourites(activity.currentScreen!!)()
        idleUntil { activity.currentScreen is FavoriteFragment }
        // under its section's header
        val favourites = activity.shownTexts()
        assertTrue(favourites.toString(), favourites.containsAll(listOf("Památky", "Hrad Lipnice")))

        activity.onBackPressed()
        idleUntil { activity.currentScreen is DetailFragment }
        // Back on the detail, the same heart now removes the favourite.
        activity.tapFavourite()

        openFavourites(activity.currentScreen!!)()
        idleUntil { activity.currentScreen is FavoriteFragment }
        val afterRemoval = activity.shownTexts()
        assertFalse(afterRemoval.toString(), afterRemoval.contains("Hrad Lipnice"))
        // With no favourite left in Památky, its header is not shown either.
        assertFalse(afterRemoval.contains("Památky"))
    }
}
