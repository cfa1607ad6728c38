package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Option (its type column). A filter control lists its options in guid order:
 * a first-level option opens a group (OR, or AND for FIRST_LEVEL_FILTER_AND), second-level options
 * belong to the group before them, third-level ones to the second-level option before them.
 */
enum class OptionType(val value: Int) {
    FIRST_LEVEL_FILTER(1),
    SECOND_LEVEL_FILTER(2),
    THIRD_LEVEL_FILTER(3),
    FIRST_LEVEL_FILTER_AND(4)
}
