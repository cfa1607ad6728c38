/*
 * Maps one news JSON object onto an Item in the news section and inserts it. It then inserts one
 * Attribute for each entry of the item's item_attributes array. The item is written before its
 * attributes, and each attribute copies item.guid as its link back to the item.
 */
package cz.jalmevel.cityguide.repository

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Parses a news item from JSON and stores it with its attributes.
 */
class ParseNewsItem(val jsonItem: JSONObject) {
    suspend fun run() = withContext(Dispatchers.IO) {
        val section = DB.sectionDao().getNewsSection()
        val item = Item()
        // optLong yields 0 when id is absent, so every item parsed without an id gets guid 0.
        item.guid = jsonItem.optLong("id")
        item.itemSection = section.guid
        item.iconUrl = jsonItem.optString("icon_url")
        item.releaseDate = jsonItem.optString("release_date")?.toDate(FormatterUtils.FMT_D_M_YYYY_HH_MM_SS)
        item.title = jsonItem.optString("title")
        item.text = jsonItem.optString("description")
        item.subtitle = jsonItem.optString("subtitle")
        item.thumbnailUrl = jsonItem.optJSONObject("thumbnail")?.optString("url")
        item.itemSection = section.guid
        DB.itemDao().insert(item)
        // A missing attribute array is skipped; an element that is not an object gets a null type
        // and value and guid -1.
        jsonItem.optJSONArray("item_attributes")?.run {
            for (i in 0 until this.length()) {
                val attr = Attribute()
                attr.attributeItem = item.guid
                attr.type = (this.get(i) as? JSONObject)?.optInt("attribute_type")
                attr.value = (this.get(i) as? JSONObject)?.optString("value")
                attr.guid = (this.get(i) as? JSONObject)?.optLong("id") ?: -1L
                DB.attributeDao().insert(attr)
            }

        }
    }
}
