package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Section (its type column). SUBSECTION is 4: the search query lists sections
 * of type 4.
 */
enum class SectionType(val value: Int) {
    HEADER(1),
    MAP(2),
    SUBSECTION(4)
}
