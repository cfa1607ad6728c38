package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Option (its type column).
 */
enum class OptionType(val value: Int) {
    SECOND_LEVEL_FILTER(2)
}
