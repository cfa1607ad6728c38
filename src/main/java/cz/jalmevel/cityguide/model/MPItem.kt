package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An item of the marketplace (the map's marker shows its thumbnail). */
@Parcelize
class MPItem(var thumbnailUrl: String? = null) : Parcelable
