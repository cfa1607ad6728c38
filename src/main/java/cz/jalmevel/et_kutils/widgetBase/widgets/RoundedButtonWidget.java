/*
 * Draws a button whose background is a GradientDrawable rebuilt on each bind from fillColor,
 * roundRadiusPx and the stroke fields, and sized by widthPx and heightPx. Unlike the no-id
 * widgets, it passes an idString to the base constructor. bind keeps the bound AppCompatButton and
 * tags it with this widget. That lets buttonEnable update the on-screen button only while it still
 * belongs to this widget, and a recycled view now bound by another widget is left alone. setEnable
 * only changes the state used by the next bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import cz.jalmevel.et_kutils.R;

/**
 * A button with rounded corners, filled and/or outlined; a disabled one is dimmed and not
 * clickable. The click listener goes to the button, not to the row. (Java: callers use its
 * members both as properties and as setters.)
 */
public class RoundedButtonWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text = "";
    private int textColor = Color.WHITE;
    /**
     * Null means no fill: bind paints a transparent background, so only the stroke shows.
     */
    private Integer fillColor = null;
    private int strokeColor = Color.TRANSPARENT;
    /**
     * A width of zero draws no outline.
     */
    private int strokeWidthPx = 0;
    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
    private float roundRadiusPx = 0f;
    private boolean enable = true;
    /**
     * The button from the last bind; by now its row may show another widget, so its tag is checked
     * before use.
     */
    private AppCompatButton button;

    public RoundedButtonWidget() {
        // Uses the same id of -1 as the other constructor, with an empty idString.
        this("");
    }

    public RoundedButtonWidget(String idString) {
        super(-1L, idString);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_rounded_button;
    }

    @Override
    public void bindDefault(MyDynamicWidget.DynamicViewHolder holder) {
        super.bindDefault(holder);
        // the button takes the clicks
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        holder.itemView.setForeground(null);
    }

    @Override
    public void bind(MyDynamicWidget.DynamicViewHolder holder) {
        button = holder.itemView.findViewById(R.id.button);
        // The tag, keyed by the button's own view id, records which widget bound this view last;
        // buttonEnable compares it with this.
        button.setTag(R.id.button, this);
        button.setText(text);
        button.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        // Example: fillColor null with strokeWidthPx 2 gives a see-through button with a 2 px
        // outline.
        background.setColor(fillColor != null ? fillColor : Color.TRANSPARENT);
        background.setCornerRadius(roundRadiusPx);
        background.setStroke(strokeWidthPx, strokeColor);
        button.setBackground(background);
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = widthPx;
        params.height = heightPx;
        button.setLayoutParams(params);
        button.setEnabled(enable);
        // A disabled button is drawn at half opacity; buttonEnable uses the same 1 and 0.5 values.
        button.setAlpha(enable ? 1f : 0.5f);
        button.setOnClickListener(getOnClickListener());
        handleClickAccessibility(button);
    }

    /** Enables or disables the button, the one shown too. */
    public void buttonEnable(boolean enable) {
        this.enable = enable;
        // If the button now shows another widget, or nothing has been bound yet, only the field
        // changes and the next bind applies it.
        if (button != null && button.getTag(R.id.button) == this) {
            button.setEnabled(enable);
            button.setAlpha(enable ? 1f : 0.5f);
        }
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public int getStrokeWidthPx() { return strokeWidthPx; }
    public void setStrokeWidthPx(int strokeWidthPx) { this.strokeWidthPx = strokeWidthPx; }
    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getWidthPx() { return widthPx; }
    public void setWidthPx(int widthPx) { this.widthPx = widthPx; }
    public float getRoundRadiusPx() { return roundRadiusPx; }
    public void setRoundRadiusPx(float roundRadiusPx) { this.roundRadiusPx = roundRadiusPx; }
    public boolean isEnable() { return enable; }
    public boolean getEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
}
