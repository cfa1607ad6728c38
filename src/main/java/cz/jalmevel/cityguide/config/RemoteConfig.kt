/*
 * Loads the app's two JSON configurations, the mpp and UI models, from Firebase Remote Config,
 * falls back to bundled raw resources when needed, and publishes the result as one package. The
 * object's init applies fetch settings and starts a fetch on first access. parseConfig then reads
 * the activated strings and decodes them with the shared Moshi instance. It also sets the
 * top-level defaultConfigInUse flag, logs an analytics event and, when a decode fails, queues a
 * network-bound background report. parseConfig must run before remoteConfigPackage is read.
 */
package cz.jalmevel.cityguide.config

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.BuildConfig
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.model.RemoteConfigModel
import cz.jalmevel.cityguide.model.RemoteConfigPackage
import cz.jalmevel.cityguide.model.RemoteUIConfigModel
import cz.jalmevel.cityguide.model.TileType
import cz.jalmevel.cityguide.utils.ConfigWorker
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.FileUtils

import java.lang.reflect.ParameterizedType

object RemoteConfig {
    // FirebaseRemoteConfig.getInstance() is what Firebase.remoteConfig gives; the firebase-common of this build
    // has no com.google.firebase.ktx.Firebase.
    val config = FirebaseRemoteConfig.getInstance()
    val configSettings = remoteConfigSettings {
        // In debug builds every fetch goes to the server; in release builds fetched values are
        // reused for up to an hour.
        minimumFetchIntervalInSeconds = if (BuildConfig.DEBUG) 0 else 3600
    }

    /**
     * Tile types unknown to this build decode as TileType.SIMPLE instead of failing the whole
     * config.
     */
    val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(
                    TileType::class.java,
                    EnumJsonAdapter.create(TileType::class.java)
                            .withUnknownFallback(TileType.SIMPLE)
            )
            .build()

    /**
     * Runs once, on first access to the object, so the settings are applied before the first fetch
     * starts.
     */
    init {
        config.setConfigSettingsAsync(configSettings)
        try {
            config.fetchAndActivate()
        } catch (e: Exception) {
            val err = e.stackTrace
            println(err)
        }
    }


    /**
     * Set only at the end of parseConfig; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var remoteConfigPackage: RemoteConfigPackage

    fun parseConfig() {

        defaultConfigInUse = c.useOnlyLocalRC

        //load default mpp config
        val defaultMppConfig = FileUtils.getJsonFromRaw(R.raw.default_mpp_config)


        //load default ui config
        val defaultUIConfig = FileUtils.getJsonFromRaw(R.raw.default_ui_config)

        var configMpp: RemoteConfigModel? = null
        var configUi: RemoteUIConfigModel? = null

        val listType: ParameterizedType = Types.newParameterizedType(RemoteConfigModel::class.java, String::class.java)
        val adapter = moshi.adapter<RemoteConfigModel>(listType)

        val listTypeUi: ParameterizedType =
                Types.newParameterizedType(RemoteUIConfigModel::class.java, String::class.java)
        val adapterUi = moshi.adapter<RemoteUIConfigModel>(listTypeUi)

        val myConstraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        // Holds the last failing JSON and its error message; if both keys fail, the UI values
        // overwrite the mpp ones.
        val cr = ConfigErrorReq(null, null, null)
        val jsonMpp = config.getString("mpp_config")
        var errorConfig = false
        try {
            configMpp = adapter.fromJson(jsonMpp)

        } catch (e: Exception) {
            errorConfig = true
            cr.config = jsonMpp
            cr.configError = e.message
            defaultConfigInUse = true
        }

        val jsonUI = config.getString("ui_config")
        try {
            configUi = adapterUi.fromJson(jsonUI)
        } catch (e: Exception) {
            errorConfig = true
            cr.config = jsonUI
            cr.configError = e.message
            defaultConfigInUse = true
        }

        // fall back to the bundled configs when the remote ones are unusable or disabled
        if (defaultConfigInUse) {
            configMpp = adapter.fromJson(defaultMppConfig)

            configUi = adapterUi.fromJson(defaultUIConfig)
        }

        // Read after the flag is final, so a failed decode reports "default" instead of the
        // numeric config_version, such as "12".
        cr.configVersion = getConfigVersion()

        val data = Data.Builder()

        data.putString("CONFIG_ERROR", cr.configError ?: "")
        data.putString("CONFIG", cr.config ?: "")
        data.putString("CONFIG_VERSION", cr.configVersion ?: "")

        if (errorConfig) {
            FirebaseAnalytics.getInstance(appContext).logEvent("ETERNAL_CONFIG_ERROR") {
                param("config_version", cr.configVersion ?: "")
                param("config", cr.config ?: "")
                param("config_error", cr.configError ?: "")
            }

            // Runs only with a connected network; REPLACE drops any still-pending report, so at
            // most one is queued under this name.
            val myWorkRequest = OneTimeWorkRequest.Builder(ConfigWorker::class.java)
                    .setConstraints(myConstraints)
                    .setInputData(data.build())
                    .build()

            WorkManager
                    .getInstance(appContext)
                    .enqueueUniqueWork("config_error_work", ExistingWorkPolicy.REPLACE, myWorkRequest)

        } else {
            FirebaseAnalytics.getInstance(appContext).logEvent("ETERNAL_CONFIG_OK") {
                param("config_version", cr.configVersion ?: "")
                param("config", cr.config ?: "")
                param("config_error", cr.configError ?: "")
            }
        }

        // A null decode result, such as a JSON null, becomes a model built with its no-argument
        // constructor.
        remoteConfigPackage = RemoteConfigPackage(configMpp ?: RemoteConfigModel(), configUi
                ?: RemoteUIConfigModel())
    }
}
