/*
 * Shows one picture in a list row built from widget_image. Each bind sizes the ImageView from
 * heightPx and widthPx, sets the scale type, then loads the drawable resource if one is set and
 * otherwise hands url to Glide. The fields are plain state filled through the constructor or the
 * setters, and bind reads them again on each call. A change made after binding therefore appears
 * only when the row is bound again.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cz.jalmevel.et_kutils.R;

/**
 * A picture from a drawable resource or else from a url (Glide), heightPx high. (Java: callers
 * use its members both as properties and as setters.)
 */
public class ImageWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    /**
     * Used only when drawableRes is null, and passed to Glide as it is, null included.
     */
    private String url = null;
    private Integer drawableRes = null;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * By default the picture wraps its height and fills the parent's width; a pixel count or
     * either layout constant can replace them.
     */
    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;

    public ImageWidget() {
    }

    public ImageWidget(String url, ImageView.ScaleType scaleType) {
        this.url = url;
        this.scaleType = scaleType;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image;
    }

    @Override
    public void bind(MyDynamicWidget.DynamicViewHolder holder) {
        ImageView imageView = holder.itemView.findViewById(R.id.imageView);
        // The view's own params are changed and then set back, which makes the view lay out again
        // at the new size.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = heightPx;
        params.width = widthPx;
        imageView.setLayoutParams(params);
        imageView.setScaleType(scaleType);
        // The resource wins: when both a resource and a url are set, the url is ignored.
        if (drawableRes != null) {
            imageView.setImageResource(drawableRes);
        } else {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
        handleClickAccessibility(imageView);
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Integer getDrawableRes() { return drawableRes; }
    public void setDrawableRes(Integer drawableRes) { this.drawableRes = drawableRes; }
    public ImageView.ScaleType getScaleType() { return scaleType; }
    public void setScaleType(ImageView.ScaleType scaleType) { this.scaleType = scaleType; }
    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getWidthPx() { return widthPx; }
    public void setWidthPx(int widthPx) { this.widthPx = widthPx; }
}
