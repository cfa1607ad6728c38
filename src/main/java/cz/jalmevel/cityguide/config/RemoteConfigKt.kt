/*
 * Extension functions that read single Remote Config keys or the package built by
 * RemoteConfig.parseConfig, plus the flag that parseConfig sets and getConfigVersion reads.
 */
@file:JvmName("RemoteConfigKt")

package cz.jalmevel.cityguide.config

import com.squareup.moshi.Types

import cz.jalmevel.cityguide.model.NewVersionDialogTexts

import java.lang.reflect.ParameterizedType

//minimal app version
fun RemoteConfig.getMinimalVersionCode(): Long = config.getLong("android_min_version_code")

//new version alert dialog data
fun RemoteConfig.newVersionTexts(): NewVersionDialogTexts {
    val type: ParameterizedType = Types.newParameterizedType(NewVersionDialogTexts::class.java, String::class.java)
    val adapter = moshi.adapter<NewVersionDialogTexts>(type)

    val default = NewVersionDialogTexts(
        text = "Připravili jsme pro Vás novou verzi, prosím aktualizujte si aplikaci.",
        title = "Nová verze",
    )

    // A missing key or malformed JSON yields the built-in Czech default texts instead of an error.
    val newVersionJson = config.getString("new_app_alert")
    return try {
        adapter.fromJson(newVersionJson) ?: default
    } catch (_: Exception) {
        default
    }
}

/**
 * Shared between parseConfig and getConfigVersion; true when remote configs are disabled or failed
 * to decode.
 */
var defaultConfigInUse: Boolean = false

//remote config version
fun RemoteConfig.getConfigVersion(): String {
    return if (defaultConfigInUse) {
        "default"
    } else {
        config.getLong("config_version").toString()
    }
}

//get parsed remote config
fun RemoteConfig.getConfig() = remoteConfigPackage
