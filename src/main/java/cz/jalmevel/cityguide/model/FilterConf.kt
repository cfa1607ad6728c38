package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The categories of a marketplace list, each with its subcategories; the checked ones are shown. */
@Parcelize
data class FilterConf(var categories: List<Category>? = null) : Parcelable

/** A category of items; Category writes it into its parcel itself. */
data class Cat(var id: String?, var name: String?, var checked: Boolean = false) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(if (checked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Cat> {
        override fun createFromParcel(parcel: Parcel) = Cat(parcel.readString(), parcel.readString(), parcel.readInt() == 1)

        override fun newArray(size: Int): Array<Cat?> = arrayOfNulls(size)
    }
}
