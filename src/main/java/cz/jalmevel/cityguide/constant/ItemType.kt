package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Item (its type column). 7 is left out: a deep link with item type 7 opens a
 * defect (InitAfterImport).
 */
enum class ItemType(val value: Int) {
    NONE(0),
    DEFAULT(1),
    BUSINESS_CARD(2),
    SURVEY(3),
    DIRECT_ATTACHMENT(4),
    BUS_DEPART(5),
    BOOKING(6),
    NABIDKA(8),
    POPTAVKA(9),
    DOBROVOLNICTVI(10),
    SBIRKA(11)
}
