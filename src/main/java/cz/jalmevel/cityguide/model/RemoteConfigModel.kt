package cz.jalmevel.cityguide.model

/**
 * The city's remote config (Firebase key mpp_config, bundled R.raw.default_mpp_config); RC reads it.
 */
class RemoteConfigModel {
    // ---- the home feed's parts (PinpointFragment) and the favourites (DetailFragment, FavoriteFragment)
    var hasWeather: Boolean = false
    var hasFavorites: Boolean = false
    // ---- end of the home feed's parts
}
