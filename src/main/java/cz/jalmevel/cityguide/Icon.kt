package cz.jalmevel.cityguide

import android.graphics.drawable.Drawable
import cz.jalmevel.cityguide.utils.IconManager
import cz.jalmevel.cityguide.utils.IconStateType

/**
 * An icon of the content: an "assets://name" url, drawn by IconManager from the app's icon
 * drawables, tinted with [tint], in the given state (an opened item shows its "open" variant).
 * Callers name the state parameter both iconState and iconStateType, the tint both tintColorRgb and color.
 */
class Icon(
        val url: String?,
        tintColorRgb: Int? = null,
        iconState: IconStateType = IconStateType.DEFAULT,
        iconStateType: IconStateType? = null,
        color: Int? = null
) {
    var tint: Int? = tintColorRgb ?: color
    val state: IconStateType = iconStateType ?: iconState
    /** The icon sets to look in; null takes RC_UI.iconSet. */
    val setList: List<String>? = null

    // Callers read it both as a property and through getDrawable().
    @get:JvmName("drawable")
    val drawable: Drawable?
        get() = getDrawable()

    /** No url: the default icon. */
    fun getDrawable(): Drawable? = if (url == null) IconManager.defaultIcon else IconManager.icon16(this)
}
