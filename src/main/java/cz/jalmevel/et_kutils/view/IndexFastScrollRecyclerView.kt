/*
 * The index bar is not a child view. draw paints the section labels over the list after the normal
 * drawing, and onTouchEvent maps touches in the same strip to sections with the same geometry.
 * Both read the sections from the adapter each time, so a new adapter or changed sections show on
 * the next redraw. With an adapter that is not a SectionIndexer nothing is drawn and touches go to
 * normal scrolling.
 */
package cz.jalmevel.et_kutils.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.sp

/**
 * A RecyclerView that, once [setAplphabetScroller] is called, draws the sections of its adapter
 * (a SectionIndexer, e.g. first letters) as an index bar on its right side; touching a letter
 * scrolls to that section. [indexBarBottomMarginPx] keeps the bar's bottom free (e.g. for a bottom
 * toolbar over the list).
 */
class IndexFastScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var alphabetScroller = false
    var indexBarBottomMarginPx: Int = 0
    /**
     * Width of the touch strip at the right edge; the labels are centred in it.
     */
    private val indexBarWidthPx = 24.dp
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 12f.sp
        textAlign = Paint.Align.CENTER
    }

    fun setAplphabetScroller() {
        alphabetScroller = true
        invalidate()
    }

    private fun sections(): Array<Any?> = (adapter as? SectionIndexer)?.sections ?: emptyArray()

    /**
     * Shared by draw and touch. For example, 1000 px with 20 px top and bottom padding and a 100
     * px margin leaves 860 px.
     */
    private val indexBarHeight get() = height - paddingTop - paddingBottom - indexBarBottomMarginPx

    override fun draw(c: Canvas) {
        super.draw(c)
        if (!alphabetScroller) return
        val sections = sections()
        if (sections.isEmpty()) return
        // Each section gets an equal slice; 26 letters over 860 px is about 33 px each. A label
        // sits at the middle of its slice and is moved down by a third of the text size so the
        // glyphs sit roughly centred.
        val step = indexBarHeight.toFloat() / sections.size
        val x = width - indexBarWidthPx / 2f
        sections.forEachIndexed { i, section ->
            c.drawText(section.toString(), x, paddingTop + step * i + step / 2 + textPaint.textSize / 3, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Touches left of the strip or below the bar scroll the list as usual. Touches above
        // paddingTop pass this check and are clamped to the first section below.
        if (alphabetScroller && e.x >= width - indexBarWidthPx && e.y - paddingTop <= indexBarHeight) {
            val indexer = adapter as? SectionIndexer
            val sections = sections()
            if (indexer != null && sections.isNotEmpty()) {
                // For example, 430 px below paddingTop on an 860 px bar with 26 sections gives
                // index 13, the fourteenth section.
                val i = ((e.y - paddingTop) / indexBarHeight * sections.size).toInt().coerceIn(0, sections.size - 1)
                val position = indexer.getPositionForSection(i)
                (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
                // Consumes the touch so the list does not also scroll under the finger.
                return true
            }
        }
        return super.onTouchEvent(e)
    }
}
