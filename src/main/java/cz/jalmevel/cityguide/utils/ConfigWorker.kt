/*
 * WorkManager worker that sends the config JSON, error text and version from its input data to the
 * config-error endpoint. It succeeds when the response is successful and otherwise fails without
 * retry.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.preparator.CityguideClient

class ConfigWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {
    /**
     * Keys that callers must use when building this worker's input Data; any missing key reads as
     * null.
     */
    companion object {
        const val CONFIG = "CONFIG"
        const val CONFIG_ERROR = "CONFIG_ERROR"
        const val CONFIG_VERSION = "CONFIG_VERSION"
    }
    override fun doWork(): Result {
        val configJson = inputData.getString(CONFIG)
        val configError = inputData.getString(CONFIG_ERROR)
        val configVersion = inputData.getString(CONFIG_VERSION)
        // execute() runs the request synchronously, which fits doWork running on a background
        // thread.
        val res = CityguideClient.configInstance.configError(
                ConfigErrorReq(configJson, configError, configVersion)).execute()
        if (res.isSuccessful) {
            return Result.success()
        }
        return Result.failure()
    }
}
