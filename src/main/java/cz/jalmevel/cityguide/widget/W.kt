package cz.jalmevel.cityguide.widget

/**
 * The factory of the app's list widgets: screens and ListItemResolver build their rows through it.
 */
object W {
}
