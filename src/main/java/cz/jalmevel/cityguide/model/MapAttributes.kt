package cz.jalmevel.cityguide.model

/**
 * An attribute of a map feature, as the feature's JSON properties give it (read with Gson).
 */
class MapAttributes(
    val attribute_type: Int? = null,
    val value: String? = null,
    val text: String? = null,
    val url: String? = null
)
