package cz.jalmevel.cityguide.model

/** A filter option of the content (OptionType9). */
open class Filter
