package cz.jalmevel.cityguide.filters

/** The depth of a Filter in its FilterTree. */
enum class FilterLevel {
    FIRST,
    SECOND,
    THIRD
}
