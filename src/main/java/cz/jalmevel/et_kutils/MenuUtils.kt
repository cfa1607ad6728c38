/*
 * Keeps one registry that maps menu item ids to click callbacks, shared by every menu built
 * through it. Each create method adds an item to the given Menu, using the registry's current size
 * as the item id, and stores a callback under that id. The caller must route the menu's click
 * event to onItemClicked with the item's id, which then runs the stored callback. Entries are
 * never removed, so ids keep growing for as long as the object lives.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView

/**
 * Utilita pro tvorbu výsouvacího (hamburger) menu
 * Je nutné reagovat na událost kliknutí
 * Tu lze předat (id elementu, metoda, jak zobrazit[nikdy | vždy | pokud je místo])
 * Za pomocí metody createMenuItem lze vytvořit jednotlivý prvek
 */
@Deprecated("Pouzivej EtMenu")
object MenuUtils {
    /**
     * Ids are handed out as map.size, so they run 0, 1, 2 and so on, and each new item gets an id
     * no earlier item used.
     */
    private val map = mutableMapOf<Int,() -> Unit>()

    // Vytvoření prvku menu
    fun createMenuItem(menu: Menu, title: String, icon: Int, onClick: () -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM, actionView: View? = null): MenuItem {
        // If ids 0 and 1 are already taken, the size is 2 and the new item becomes id 2.
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick
        return menu.add(group, keyMenuItemId, Menu.NONE, title).apply {
            setShowAsAction(showAs)
            this.setIcon(icon)
            this.actionView = actionView
        }
    }

    /**
     * Unlike the other builders, this one registers its callback only after the item has been
     * added, with the same id.
     */
    fun createMenuItemWithPopup(menu: Menu, title: String, icon: Int, popupFunction: (View) -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM, actionView: View? = null, activity: Activity?): MenuItem {
        val keyMenuItemId = map.size
        return menu.add(group, keyMenuItemId, Menu.NONE, title).apply {
            setShowAsAction(showAs)
            this.setIcon(icon)
            this.actionView = actionView
        }.apply {
            // On click, the callback looks up a view in the activity whose id equals the item id
            // and passes it to popupFunction. A null activity or a missing view makes the click do
            // nothing, but onItemClicked still returns true.
            map[keyMenuItemId] = {
                activity?.let{ a ->
                    a.findViewById<View>(keyMenuItemId)?.let { v ->
                        popupFunction(v)
                    }
                }
            }
        }
    }

    // Vytvoření menu jako textu
    fun createTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        return menu.add(Menu.NONE,keyMenuItemId,Menu.NONE, title).apply {
            // The flags keep the item always in the bar and showing its title rather than an icon.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    fun createCapitalTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        // toUpperCase() here uses the device's default locale.
        return menu.add(Menu.NONE,keyMenuItemId,Menu.NONE, title.toUpperCase()).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }


    fun createSearchMenuItem(menu: Menu, context: Context, title: String, icon: Int, filteFunction: (String) -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM): MenuItem {
        val search = SearchView(context)
        // The framework's internal SearchView child ids are looked up by name at runtime, so they
        // can be tinted white.
        val csText = context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchEditText = search.findViewById<EditText>(csText)
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.WHITE)

        val close = context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage = search.findViewById<ImageView>(close)
        closeButtonImage.setColorFilter(Color.WHITE)

        val searchBtn = context.resources.getIdentifier("android:id/search_button", null, null)
        val searchButtonImage = search.findViewById<ImageView>(searchBtn)
        searchButtonImage.setColorFilter(Color.WHITE)

        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text is skipped, so filteFunction only ever gets a non-null string,
                // including an empty one after clearing.
                newText?.let {
                    filteFunction(newText)
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting is not handled here, so all filtering comes from text changes alone.
                return false
            }

        })

        val keyMenuItemId = map.size
        // An empty callback still reserves the id, so the next item gets a different one and
        // clicks on this item count as handled.
        map[keyMenuItemId] = {}
        return menu.add(group, keyMenuItemId, Menu.NONE, title).apply {
            setShowAsAction(showAs)
            this.setIcon(icon)
            this.actionView = search
        }
    }

    /**
     * Runs the callback stored for the id and returns true, or returns false when none is stored
     * so the caller can pass the event on.
     */
    fun onItemClicked(itemId: Int): Boolean {
        return map[itemId]?.let {
            it()
            true
        } ?: false
    }
}
