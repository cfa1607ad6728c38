package cz.jalmevel.cityguide.config

/** A map style the map screens can show: a style URI, or a style given by its own URL ([style]). */
class EtMapboxStyle(val uri: String? = null, val style: String? = null) {
    companion object {
        val street = EtMapboxStyle(uri = "mapbox://styles/mapbox/streets-v11")
    }
}
