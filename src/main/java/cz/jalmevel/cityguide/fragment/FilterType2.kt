package cz.jalmevel.cityguide.fragment

/** What FilterDialogFragmentFinal lists: the filter tree (ALL) or the from/to date pickers. */
enum class FilterType2 {
    ALL,
    FROM_TO
}
