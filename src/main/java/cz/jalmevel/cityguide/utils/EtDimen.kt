package cz.jalmevel.cityguide.utils

import androidx.annotation.DimenRes
import cz.jalmevel.et_kutils.appContext

/** The dimension in pixels (a text size for TextWidget.textSize, say); callable from anywhere. */
fun Any.etDimen(@DimenRes res: Int): Float = appContext.resources.getDimension(res)
