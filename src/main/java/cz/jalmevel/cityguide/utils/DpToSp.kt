package cz.jalmevel.cityguide.utils

import cz.jalmevel.et_kutils.appContext

/** A size in dp as the sp value of the same size at the user's font scale (TextView.textSize takes sp). */
fun Float.dpToSp(): Float = appContext.resources.displayMetrics.let { this * it.density / it.scaledDensity }
