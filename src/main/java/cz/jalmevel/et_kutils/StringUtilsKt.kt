package cz.jalmevel.et_kutils

/**
 * See [StringUtils.normalize].
 */
fun String.normalize(): String = StringUtils.normalize(this)

/**
 * The string, or null when it is null or blank.
 */
fun notBlank(value: String?): String? = if (value.isNullOrBlank()) null else value
