package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Control (its type column).
 */
enum class ControlType(val value: Int) {
    ACTION_BAR_ICON(1),
    BUBBLE_COUNT(2),
    DEFAULT_ITEM_TYPE(3),
    EMPTY_TEXT(4),
    FILTER(5),
    FROM_TO_FILTER(6),
    HEADER_SELECT(7),
    MAPBOX_LAYER_FILTER(8),
    MAPBOX_STYLE_CHANGE(9),
    SEARCH(10),
    SECTION_SLUG(11),
    SORT(12),

    /** A follow-up feed (url) that the start-up import also fetches. */
    STACK(13);

    companion object {
        /** Null for a null or unknown type. */
        fun fromInt(value: Int?): ControlType? = values().firstOrNull { it.value == value }
    }
}
