@file:JvmName("FlipperInterceptorKt")

package cz.jalmevel.et_kutils

import okhttp3.OkHttpClient

/**
 * Adds the Flipper network interceptor only while the Flipper dev flag is on (always in debug
 * builds), after FlipperManager.init.
 */
fun OkHttpClient.Builder.addFlipperInterceptor(): OkHttpClient.Builder =
    if (DevPrefs.getBooleanReturnTrueIfDebug(DevPrefs.FLIPPER)) FlipperManager.addFlipperInterceptor(this) else this
