/*
 * Turns preparator API data into Defect objects for display. The response extension returns null
 * for a non-success response, missing entities, or no item with the requested guid. Otherwise it
 * passes the matching item and the response's attributes to Item.toDefect.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.defects.Comment
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

import org.json.JSONObject

fun ApiResponse<CityguidePreparatorResponse>.toDefect(guid: Long): Defect? {

    val entities = (this as? ApiSuccessResponse<CityguidePreparatorResponse>)?.body?.entities ?: return null

    val cityPoint = entities.item?.firstOrNull { it.guid == guid } ?: return null

    return cityPoint.toDefect(entities.attribute ?: listOf())
}

fun Item.toDefect(attrs: List<Attribute>): Defect {
    val item = this
    // Only attributes whose attributeItem equals this item's guid are used.
    val attributes = attrs.filter { it.attributeItem == item.guid }


    val thumbnailPathStr = DefectsPrefs.getThumbnailForDefect(item.guid)

    // The item's thumbnailPath is overwritten by the value stored for this guid. It becomes null
    // when nothing is stored.
    item.thumbnailPath = thumbnailPathStr?.let { StringPath(it) }

    val d = Defect()
    d.time = item.releaseDate?.toString(FormatterUtils.FMT_DD_MM_YYYY_HH_MM_SS)

    d.lat = item.latitude?.toDouble()
    d.lng = item.longitude?.toDouble()
    d.id = item.guid.toString()
    d.thumbnailPath = item.thumbnailPath?.value
    d.imagePath = attributes.firstOrNull {
        it.type == AttributeType.SLIDER_IMAGE.value
    }?.url
    d.title = item.title
    d.desc = item.text ?: ""
    d.address = item.place
    d.editable = false

    var status: String? = null
    val cat = attributes.firstOrNull {
        it.type == AttributeType.DEFECT_CATEGORY.value
    }
    // The category attribute value is parsed as JSON. For example, {"category":"x","status":2}
    // sets category "x" and status "předaný k řešení". Unlisted codes map to "neznámý".
    cat?.value?.let {
        val json = JSONObject(it)
        if (json.has("category")) {
            d.category = json.getString("category")
        }
        if (json.has("status")) {
            status = when (json.getInt("status")) {
                1 -> "otevřený"
                2 -> "předaný k řešení"
                4 -> "uzavřený"
                99 -> "neodeslaný"
                else -> "neznámý"
            }
        }
    }

    // The status is added in parentheses only when present. For example, subtitle "A" with status
    // 4 gives "A (uzavřený)", and with no status it stays "A".
    d.subtitle = "${item.subtitle}${status?.let { " ($status)" } ?: ""}"
    val comments = ArrayList<Comment>()
    // Each comment attribute, in list order, becomes a Comment built from its value and text.
    attributes.filter { al ->
        al.type == AttributeType.DEFECT_COMMENT.value
    }.forEach { att ->
        comments.add(Comment(att.value, att.text))
    }
    d.comments = comments
    return d
}
