package cz.jalmevel.cityguide.preparator

import android.content.Context

// Callers use both forms; a file of its own, as both have the same JVM signature.
fun Context.getLocalDB(): LocalDatabase = getLocalDB(this)
