/*
 * Builds Android options-menu items and keeps a registry from each item's id to the callback it
 * should run. Every create method uses the current registry size as the new item's id, stores
 * exactly one callback under that id, adds the item to the given Menu and returns it for further
 * setup. The host must pass selected item ids to onItemClicked, which looks up and runs the stored
 * callback. The registry is never cleared, so reusing one instance for a rebuilt menu keeps
 * handing out higher ids and keeps the old callbacks.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import androidx.core.view.MenuItemCompat

class EtMenu{
    /**
     * Entries are only ever added, one per created item, so keys run 0, 1, 2… in creation order
     * and map.size is always the next unused id.
     */
    private val map: MutableMap<Int, () -> Unit> = mutableMapOf()

    fun createMenuItem(
        menu: Menu,
        title: String,
        icon: Int,
        onClick: () -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
        actionView: View? = null,
        contentDescription: String? = null
    ): MenuItem {
        // Example: after two items exist, size is 2, so this item gets id 2.
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        val menuItem = menu.add(group, keyMenuItemId, 0, title)
        menuItem.setShowAsAction(showAs)
        menuItem.setIcon(icon)
        menuItem.actionView = actionView
        if(contentDescription != null){
            // Only applied when a description is given; otherwise the item keeps its default.
            MenuItemCompat.setContentDescription(menuItem,contentDescription)
        }

        return menuItem
    }

    fun createMenuItem(
        menu: Menu,
        title: String,
        icon: Drawable,
        onClick: () -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
        actionView: View? = null,
        contentDescription: String? = null,
        order: Int = 0
    ): MenuItem {
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        // Unlike the Int-icon variant, which always passes 0, this one forwards order so callers
        // can position the item.
        val menuItem = menu.add(group, keyMenuItemId, order, title)
        menuItem.setShowAsAction(showAs)
        menuItem.setIcon(icon)
        menuItem.actionView = actionView

        if(contentDescription != null){
            MenuItemCompat.setContentDescription(menuItem,contentDescription)
        }

        return menuItem
    }

    fun createMenuItemWithPopup(
        menu: Menu,
        title: String,
        icon: Int,
        popupFunction: (view: View) -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
        actionView: View? = null,
        activity: Activity?
    ): MenuItem {
        val keyMenuItemId = map.size
        // The id is taken before the map entry exists; the entry is added below, so the size still
        // grows by exactly one.
        val menuItem = menu.add(group, keyMenuItemId, 0, title)
        menuItem.setShowAsAction(showAs)
        menuItem.setIcon(icon)
        menuItem.actionView = actionView
        // The popup is anchored to the menu item's view, found by the item id
        map[keyMenuItemId] = {
            val view = activity?.findViewById<View>(keyMenuItemId)
            if (view != null) {
                // If activity is null or no view carries this id, the click does nothing, yet
                // onItemClicked still reports it as handled.
                popupFunction(view)
            }

        }

        return menuItem
    }

    fun createTextMenuItem(
        menu: Menu,
        title: String,
        onClick: () -> Unit
    ): MenuItem {
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        val menuItem = menu.add(0, keyMenuItemId, 0, title)
        // The two flags are separate bits, so adding them equals OR-ing: the item always shows in
        // the bar together with its title.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS + MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        return menuItem
    }

    fun createCapitalTextMenuItem(
        menu: Menu,
        title: String,
        onClick: () -> Unit
    ): MenuItem {
        val keyMenuItemId = map.size
        map[keyMenuItemId] = onClick

        // Kotlin's uppercase() ignores the device locale, so the title converts the same way
        // everywhere.
        val menuItem = menu.add(0, keyMenuItemId, 0, title.uppercase())
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS + MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        return menuItem
    }

    fun createSearchMenuItem(
        menu: Menu,
        context: Context,
        title: String,
        icon: Int,
        filteFunction: (text: String) -> Unit,
        nevimA: () -> Unit,
        nevimB: () -> Unit,
        group: Int = 0,
        showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM
    ): MenuItem {
        val searchView = SearchView(context)
        // The SearchView's inner text field and its close and search buttons are found by their
        // platform id names so they can all be tinted white.
        val searchSrcTextId = context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchEditText = searchView.findViewById<EditText>(searchSrcTextId)
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.WHITE)
        val closeButtonId = context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage = searchView.findViewById<ImageView>(closeButtonId)
        closeButtonImage.setColorFilter(Color.WHITE)
        val searchButtonId = context.resources.getIdentifier("android:id/search_button", null, null)

        val searchButton = searchView.findViewById<ImageView>(searchButtonId)
        searchButton.setColorFilter(Color.WHITE)


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView itself.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // Runs on every edit, including when the text is cleared to empty; only null
                    // is skipped.
                    filteFunction(newText)
                }

                return false
            }
        })
        searchView.setOnSearchClickListener {
            // nevimA runs only if the view is expanded once the search button has been clicked.
            if (!searchView.isIconified){
                nevimA()
            }
        }
        searchView.setOnCloseListener(object: SearchView.OnCloseListener{
            override fun onClose(): Boolean {
                nevimB()
                // Returning false lets SearchView carry out its own closing as well.
                return false
            }
        })

        // An empty callback is stored so that this id stays taken by this item.
        val keyMenuItemId = map.size
        map[keyMenuItemId] = {}
        val menuItem = menu.add(group, keyMenuItemId, 0, title)
        menuItem.setShowAsAction(showAs)
        menuItem.setIcon(icon)
        // The SearchView handles its own clicks; the empty stored callback only makes
        // onItemClicked return true for this id.
        menuItem.actionView = searchView




        return menuItem
    }

    fun onItemClicked(itemId: Int): Boolean {
        val function = map[itemId]
        // True tells the caller the selection was handled; ids this instance never created return
        // false so other handlers can process them.
        return if (function != null) {
            function()
            true
        } else {
            false
        }
    }

}
