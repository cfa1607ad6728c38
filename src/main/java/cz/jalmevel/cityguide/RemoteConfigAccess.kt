package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getConfig
import cz.jalmevel.cityguide.model.RemoteConfigModel
import cz.jalmevel.cityguide.model.RemoteUIConfigModel

/** The parsed remote config (RemoteConfig.parseConfig runs at start). */
// Callers use both RC and getRC(): the property's JVM getter is renamed so that both can be declared.
@get:JvmName("rc")
val RC: RemoteConfigModel
    get() = RemoteConfig.getConfig().mpp

fun getRC(): RemoteConfigModel = RC

val RC_UI: RemoteUIConfigModel
    get() = RemoteConfig.getConfig().ui
