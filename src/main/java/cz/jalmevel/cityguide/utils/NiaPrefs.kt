package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.et_kutils.appContext

/**
 * The device's registration with the national identity (NIA): what the registration gave and the device's
 * key pair (Base64) that its messages are signed and read with.
 */
object NiaPrefs {
    private const val NIA_REG_RES = "NIA_REG_RES"
    private const val PRIVATE_KEY = "PRIVATE_KEY"
    private const val PUBLIC_KEY = "PUBLIC_KEY"
    private const val ESHOP_TOKEN = "ESHOP_TOKEN"

    private val prefs: SharedPreferences get() = appContext.getSharedPreferences("nia_prefs", Context.MODE_PRIVATE)
    private val regResAdapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NiaRegisterRes::class.java) }

    var niaRegRes: NiaRegisterRes?
        get() = prefs.getString(NIA_REG_RES, null)?.let { regResAdapter.fromJson(it) }
        set(value) = prefs.edit { putString(NIA_REG_RES, value?.let { regResAdapter.toJson(it) }) }

    var privateKey: String?
        get() = prefs.getString(PRIVATE_KEY, null)
        set(value) = prefs.edit { putString(PRIVATE_KEY, value) }

    var publicKey: String?
        get() = prefs.getString(PUBLIC_KEY, null)
        set(value) = prefs.edit { putString(PUBLIC_KEY, value) }

    /** The e-shop's token that the last NIA login gave (EshopInterceptor). */
    var niaJWTTokenRes: EshopTokenRes?
        get() = prefs.getString(ESHOP_TOKEN, null)?.let { EshopTokenRes(it) }
        set(value) = prefs.edit { putString(ESHOP_TOKEN, value?.token) }
}
