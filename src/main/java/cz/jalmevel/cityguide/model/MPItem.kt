package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** An item of the marketplace (the map's marker shows its thumbnail, TextMaker its subtitle). */
@Parcelize
class MPItem(var thumbnailUrl: String? = null, var subtitle: String? = null, var releaseDate: Date? = null) : Parcelable
