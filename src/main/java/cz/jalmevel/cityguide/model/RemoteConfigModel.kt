package cz.jalmevel.cityguide.model

/**
 * The city's remote config (Firebase key mpp_config, bundled R.raw.default_mpp_config); RC reads it.
 */
class RemoteConfigModel
