package cz.jalmevel.cityguide.constant

/**
 * Kinds of preparator.Attribute (its type column). SLIDER_IMAGE is 1: the dashboard slider reads
 * the image attribute as type 1.
 */
enum class AttributeType(val value: Int) {
    SLIDER_IMAGE(1),
    ATTACHMENT_PDF(2),
    BUSINESS_CARD(3),
    BUSSTOP_ALERT(4),
    BUSSTOP_DEPART(5),
    BUSSTOP_ID(6),
    BUS_DIRECTION(7),
    DEFECT_CATEGORY(8),
    DEFECT_COMMENT(9),
    ET_GUID_STRING(10),
    EVENT_HIGHLIGHTED(11),
    EVENT_IMPORTANT(12),
    FILE_ONLINE(13),
    GEOFEONCING_NOTIFICATION(14),
    HEADER_BUTTON(15),
    MAP_CONTAINER(16),
    PARKING(17),
    PARKING_FREE_SPOTS(18),
    PARKING_ZTP(19),
    PROMO_CODE(20),
    RATING(21),
    TAG(22)
}
