/*
 * A Filter subtype identified by guid, with an optional url that defaults to null.
 */
package cz.jalmevel.cityguide.model

data class OptionType9(
    val guid: Long,
    val url: String? = null
): Filter()
