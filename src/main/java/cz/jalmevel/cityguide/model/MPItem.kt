package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** An item of the marketplace (the map's marker shows its thumbnail; a calendar entry its title, text and place; TextMaker its subtitle). */
@Parcelize
class MPItem(
    var thumbnailUrl: String? = null,
    var title: String? = null,
    var text: String? = null,
    var location: MpLocation? = null,
    var subtitle: String? = null,
    var releaseDate: Date? = null
) : Parcelable

/** Where a marketplace item is. */
@Parcelize
class MpLocation(var place: String? = null) : Parcelable
