/*
 * Holds an editor item as Moshi reads it from JSON, and turns it into an ItemFull in one of two
 * ways. toItemFull is for an item under a given parent section: guid is fixed at -1 and the icon
 * gets a plain assets path. toItemFullForClosure keeps the server id when there is one, adds a
 * tint query from color to the icon, and keeps the first item_dates entry. Both methods parse
 * release_date, falling back to created_at, and attach an EditorItem built from this object.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import java.io.Serializable

data class EditorItemWithAttributes (
    @Json(name = "title") var title: String,
    @Json(name = "description") var description: String?,
    @Json(name = "latitude") var latitude: Float?,
    @Json(name = "longitude") var longitude: Float?,
    @Json(name = "place") var place: String?,
    @Json(name = "creator") var creator: String?,
    @Json(name = "view_type") var view_type: Int?,
    @Json(name = "item_attributes") var attributes: List<AttrEditor>?,


    @Json(name = "icon_url") var icon_url: String? = null,
    @Json(name = "id") var id: Int? = null,
    @Json(name = "release_date") var release_date: String? = null,
    @Json(name = "approved_at") var approved_at: String? = null,
    @Json(name = "subtitle") var subtitle: String? = null,
    @Json(name = "created_at") var created_at: String? = null,
    @Json(name = "color") var color: String? = null,
    @Json(name = "item_dates") var item_dates: List<EditorItemDate>? = null

) : Serializable{

    fun toItemFull(parentSection: SectionBrief): ItemFull {
        val item = ItemFull()
        // The id field is ignored here, so every item built by this method gets guid -1.
        item.guid = -1
        item.title = title
        item.subtitle = subtitle
        item.textHtml = description
        item.latitude = latitude
        item.longitude = longitude
        item.place = place
        item.type = view_type
        // A null or blank release_date falls back to created_at, which may itself be null. For
        // example, release_date "" with created_at set means created_at is parsed.
        val date =  if (release_date.isNullOrBlank()) created_at  else release_date
        item.releaseDate = DateTypeConverter().read(date)
        item.iconUrl = icon_url?.let { "assets://" + it }
        // Null attributes become an empty list, so item.attributes is never null.
        item.attributes = attributes?.map { it.toAttribute() } ?: emptyList()
        item.originaEditorItem = EditorItem.fromEditorItemWithAttributesRes(this)
        item.parentSectionBrief = parentSection
        item.color = color
        return item
    }

    fun toItemFullForClosure(): ItemFull {
        val item = ItemFull()
        // An id of 42 gives guid 42L, and a null id gives -1.
        item.guid = if (id != null) id!!.toLong() else -1
        item.title = title
        item.subtitle = subtitle
        item.textHtml = description
        item.latitude = latitude
        item.longitude = longitude
        item.place = place
        item.type = view_type
        val date =  if (release_date.isNullOrBlank()) created_at  else release_date
        item.releaseDate = DateTypeConverter().read(date)
        item.iconUrl = icon_url?.let { "assets://" + it + "?tint="+color }
        item.attributes = this.attributes?.map { it.toAttribute() } ?: emptyList()
        item.dates =
            if(!this.item_dates.isNullOrEmpty())
            // Only the first item_dates entry is read. Its endDate goes in as the second argument
            // and its startDate as the fourth.
            listOf(Date(-1,
                DateTypeConverter().read( this.item_dates?.get(0)?.endDate),
                null,
                DateTypeConverter().read(this.item_dates?.get(0)?.startDate))
            ) else emptyList()

        // Unlike toItemFull, this method does not set parentSectionBrief.
        item.originaEditorItem = EditorItem.fromEditorItemWithAttributesRes(this)
        item.color = color
        return  item
    }

}
