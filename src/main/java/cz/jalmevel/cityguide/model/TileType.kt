package cz.jalmevel.cityguide.model

/** The dashboard tile style of the UI config; an unknown name reads as SIMPLE. */
enum class TileType {
    SIMPLE, SMALL, BIG, SMALL_CIRCLE, BIG_SQUARE, CUSTOM
}
