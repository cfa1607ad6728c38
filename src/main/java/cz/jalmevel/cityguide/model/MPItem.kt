package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * An item of the marketplace (a slug's offers): what the list, the map's marker, the detail, a calendar
 * entry and TextMaker show of it. New photos go to the server in [images] as base64 [MpImage.data]; the
 * server gives them an id and a url.
 */
@Parcelize
class MPItem(
    var thumbnailUrl: String? = null,
    var title: String? = null,
    var text: String? = null,
    var location: MpLocation? = null,
    var subtitle: String? = null,
    var releaseDate: Date? = null,
    var id: Long? = null,
    var textHtml: String? = null,
    var textBlocks: String? = null,
    var price: Double? = null,
    /** The ids of its categories (FilterConf's categories and subcategories). */
    var categories: List<String>? = null,
    var dates: List<MpDates>? = null,
    var images: List<MpImage>? = null,
    var contacts: List<MpContact>? = null,
    var rating: MpRating? = null,
    var parent: MpParent? = null,
    var updateDate: String? = null,
    var iconUrl: String? = null,
    var color: String? = null
) : Parcelable

/** Where a marketplace item is. */
@Parcelize
class MpLocation(var place: String? = null, var latitude: Double? = null, var longitude: Double? = null) : Parcelable

@Parcelize
class MpImage(var id: Long? = null, var url: String? = null, var data: String? = null) : Parcelable

/** Who offers the item (MpBusinessCardWidget). */
@Parcelize
class MpContact(var name: String? = null, var email: String? = null, var phone: String? = null) : Parcelable

/** The item's average rating and the number of votes. */
@Parcelize
class MpRating(var currentValue: Double? = null, var voteNumber: Int? = null) : Parcelable

/** The slug of the list the item belongs to. */
@Parcelize
class MpParent(var slug: String? = null) : Parcelable
