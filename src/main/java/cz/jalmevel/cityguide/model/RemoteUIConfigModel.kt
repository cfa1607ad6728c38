package cz.jalmevel.cityguide.model

/**
 * The city's look (Firebase key ui_config, bundled R.raw.default_ui_config); RC_UI reads it.
 */
class RemoteUIConfigModel
