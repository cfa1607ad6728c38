/*
 * Fills a row with a single View from widget_space whose height, margins and background colour
 * come from the fields on each bind. The constructor zeroes the base widget's paddings, so the row
 * adds no space around that view. With the default transparent colour the row is a plain gap. With
 * a colour and a small height such as 1 it draws a line, shortened on each side by marginLeftPx
 * and marginRightPx.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cz.jalmevel.et_kutils.R;

/**
 * An empty line of the list: a gap of heightPx, or with a background colour a separator line,
 * inset by its margins. (Java: callers use its members both as properties and as setters.)
 */
public class SpaceWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    /**
     * Zero by default, so a SpaceWidget left untouched takes no height.
     */
    private int heightPx = 0;
    private int backgroundColor = Color.TRANSPARENT;
    private int marginLeftPx = 0;
    private int marginRightPx = 0;
    private int marginTopPx = 0;
    private int marginBottomPx = 0;

    public SpaceWidget() {
        setPaddingLeftPx(0);
        setPaddingTopPx(0);
        setPaddingRightPx(0);
        setPaddingBottomPx(0);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_space;
    }

    @Override
    public void bind(MyDynamicWidget.DynamicViewHolder holder) {
        View space = holder.itemView.findViewById(R.id.spaceView);
        // The cast requires the parent to give margin-aware params; any other params class would
        // throw a ClassCastException here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
        params.height = heightPx;
        params.setMargins(marginLeftPx, marginTopPx, marginRightPx, marginBottomPx);
        space.setLayoutParams(params);
        // The colour covers only the view's area inside the margins, so the margins stay
        // uncoloured.
        space.setBackgroundColor(backgroundColor);
    }

    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getMarginLeftPx() { return marginLeftPx; }
    public void setMarginLeftPx(int marginLeftPx) { this.marginLeftPx = marginLeftPx; }
    public int getMarginRightPx() { return marginRightPx; }
    public void setMarginRightPx(int marginRightPx) { this.marginRightPx = marginRightPx; }
    public int getMarginTopPx() { return marginTopPx; }
    public void setMarginTopPx(int marginTopPx) { this.marginTopPx = marginTopPx; }
    public int getMarginBottomPx() { return marginBottomPx; }
    public void setMarginBottomPx(int marginBottomPx) { this.marginBottomPx = marginBottomPx; }
}
