/*
 * Answer values for one question, made Parcelable so they can travel in Intents and Bundles. The
 * parcel holds text, number, otherText and choices, always in that order.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * The answer stored on a question of an answered survey.
 */
data class Survey2Answer(
    @Json(name = "text") var text: String?,
    @Json(name = "number") var number: Float?,
    @Json(name = "other_text") var otherText: String?,
    @Json(name = "choices") var choices: List<String>?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        parcel.createStringArrayList()
    )

    /**
     * number is preceded by a 0/1 flag because a Parcel float cannot be null, and the reading
     * constructor checks that flag first. For example, 3.5 writes 1 and then 3.5, while null
     * writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        val number = this.number
        if (number == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(number)
        }
        parcel.writeString(otherText)
        parcel.writeStringList(choices)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Survey2Answer> {
        override fun createFromParcel(parcel: Parcel): Survey2Answer {
            return Survey2Answer(parcel)
        }

        override fun newArray(size: Int): Array<Survey2Answer?> {
            return arrayOfNulls(size)
        }
    }
}
