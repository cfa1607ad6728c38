package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getMinimalVersionCode
import cz.jalmevel.cityguide.config.newVersionTexts
import cz.jalmevel.et_importer.data.PreparatorRepository

/** Below the minimal version of the remote config, asks for the update from the store. */
fun MainActivity.checkMinimalVersion() {
    if (BuildConfig.VERSION_CODE < RemoteConfig.getMinimalVersionCode()) {
        val texts = RemoteConfig.newVersionTexts()
        PreparatorRepository.showUpdateDialog(this, texts.title, texts.text)
    }
}
