/*
 * Holds overridable rendering settings for parsed blocks: font sizes, optional fonts, colors,
 * margins and separator sizes. Defaults are read from appContext resources and theme when an
 * instance is created.
 */
package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor

open class BlockConfig {
    /**
     * Header size shrinks by 2 per level, so level 1 gives 26 and level 6 gives 16. Unlike the
     * other sizes, it is not passed through getDp.
     */
    fun headerFontSize(size: Int): Int = 28 - size * 2
    var listBulletFontSize: Int = getDp(18)
    var regularFontSize: Int = getDp(14)
    var headerFont: Int? = null
    var listBulletFont: Int? = null
    var regularFont: Int? = null
    var backgroundColor: Int = appContext.getETColor(R.color.transparent)
    var textColor: Int = appContext.getETColor(R.color.black)
    var headerColor: Int = appContext.getETColor(R.color.black)
    var linkColor: Int = appContext.getThemeColor(R.attr.colorAccent)
    var separatorColor: Int? = appContext.getThemeColor(R.attr.colorAccent)
    var lineSpacing: Float? = 1f
    var horizontalMarginPx: Int = getDp(16)
    var paragraphMarginPx: Int = getDp(6)
    var paragraphTopPx: Int = getDp(2)
    var paragraphBottomPx: Int = getDp(2)
    var topMarginPx: Int = getDp(16)
    var listLeftMarginPx: Int = getDp(24)
    var spacePx: Int = getDp(16)
    var separatorSizePx: Float = getDp(0.5f).toFloat()
    var separatorPaddingPx: Int? = null
    var tableCellSpacingPx: Int = getDp(2)
}
