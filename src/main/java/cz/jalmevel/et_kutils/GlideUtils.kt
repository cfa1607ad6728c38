/*
 * Both loaders show the progress bar before the request starts and attach the same listener, which
 * hides the bar on success and on failure. load takes a drawable resource with optional circle
 * crop. loadImageToView takes a URL, uses the placeholder as the error image too, and applies the
 * caller's options last so they can override both.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Image loading through Glide; the progress bar is shown until the image is loaded or fails.
 */
object GlideUtils {

    fun load(drawableRes: Int, imageView: ImageView, progressBar: ProgressBar?, context: Context, circleCrop: Boolean) {
        progressBar?.visibility = View.VISIBLE
        Glide.with(context)
            .load(drawableRes)
            .apply(if (circleCrop) RequestOptions.circleCropTransform() else RequestOptions())
            .hideProgress(progressBar)
            .into(imageView)
    }

    /**
     * Glide fails a null url at once, so the bar hides and the placeholder stays as the error
     * image.
     */
    fun loadImageToView(
        url: String?,
        imageView: ImageView,
        progressBar: ProgressBar?,
        placeholder: Drawable?,
        options: RequestOptions.() -> Unit = {}
    ) {
        progressBar?.visibility = View.VISIBLE
        Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions().placeholder(placeholder).error(placeholder).apply(options))
            .hideProgress(progressBar)
            .into(imageView)
    }

    private fun RequestBuilder<Drawable>.hideProgress(progressBar: ProgressBar?) =
        listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                // Returning false lets Glide go on to set the error drawable, or the loaded image
                // below, on the target; true would leave the target untouched.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                return false
            }
        })
}
