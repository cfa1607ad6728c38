package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An item of the marketplace (the map's marker shows its thumbnail; a calendar entry its title, text and place). */
@Parcelize
class MPItem(
    var thumbnailUrl: String? = null,
    var title: String? = null,
    var text: String? = null,
    var location: MpLocation? = null
) : Parcelable

/** Where a marketplace item is. */
@Parcelize
class MpLocation(var place: String? = null) : Parcelable
