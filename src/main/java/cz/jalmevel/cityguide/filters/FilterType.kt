package cz.jalmevel.cityguide.filters

/**
 * How a root filter combines with the others: an item must match every AND root, and at least one
 * OR root when there are any.
 */
enum class FilterType {
    AND,
    OR
}
