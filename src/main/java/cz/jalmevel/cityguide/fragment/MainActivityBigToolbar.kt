package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.et_kutils.dp
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The tall toolbar of the dashboard: [toolbarSize] dp high (the normal height when [collapsed]),
 * with the picture [imageRes] behind the title (null: the toolbar's colour); [zoom] crops the
 * picture to fill the bar instead of stretching it.
 */
fun MainActivity.showBigToolbar(title: String?, collapsed: Boolean, toolbarSize: Int, imageRes: Int?, zoom: Boolean) {
    showToolbar(title = title)
    val height = if (collapsed) toolbar.minimumHeight else toolbarSize.dp
    toolbar.layoutParams = toolbar.layoutParams.apply { this.height = height }
    val image = imageRes?.let { ContextCompat.getDrawable(this, it) } ?: return
    toolbar.background = if (zoom)
        BitmapDrawable(resources, ThumbnailUtils.extractThumbnail(image.toBitmap(), resources.displayMetrics.widthPixels, height))
    else image
}

/** Hides the status bar (full screen) or shows it again. */
fun MainActivity.hideStatusBar(hide: Boolean) {
    if (hide) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
