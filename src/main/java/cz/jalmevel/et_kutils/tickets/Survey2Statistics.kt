/*
 * Parcelable results for one survey question, with nested Choice counts. Each nullable number is
 * written as a 0/1 presence flag, followed by the value only when present. The Parcel constructors
 * read the fields back in the same order, so a change to the writes needs a matching change to the
 * reads.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * The results of one question: vote count, the count of each choice (matched by its text), the
 * count of "other" answers and the average of a rating.
 */
data class Survey2Statistics(
    @Json(name = "vote_count") var vote_count: Int?,
    @Json(name = "other_text_count") var otherTextCount: Int?,
    @Json(name = "number_average") var numberAverage: Float?,
    @Json(name = "choices") var choices: List<Choice>?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.createTypedArrayList(Choice.CREATOR)
    )

    /**
     * For example, vote_count 12, otherTextCount null and numberAverage 4.2 write 1, 12, 0, 1, 4.2
     * and then the choices list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val voteCount = this.vote_count
        if (voteCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(voteCount)
        }
        val otherTextCount = this.otherTextCount
        if (otherTextCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(otherTextCount)
        }
        val numberAverage = this.numberAverage
        if (numberAverage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(numberAverage)
        }
        // Pairs with createTypedArrayList(Choice.CREATOR) in the constructor; a null list is
        // written as length -1 and reads back as null.
        parcel.writeTypedList(choices)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field to rebuild the statistics from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Survey2Statistics> {
        override fun createFromParcel(parcel: Parcel): Survey2Statistics {
            return Survey2Statistics(parcel)
        }

        override fun newArray(size: Int): Array<Survey2Statistics?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * How many answers chose the choice with this text.
     */
    data class Choice(
        @Json(name = "text") var text: String?,
        @Json(name = "value") var value: Int?
    ) : Parcelable {
        /**
         * Reads text, then the flag and the value, in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        /**
         * writeString accepts null directly, but the Int value needs the presence flag.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            val value = this.value
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * createTypedArrayList in the outer constructor uses this creator to rebuild each Choice.
         */
        companion object CREATOR : Parcelable.Creator<Choice> {
            override fun createFromParcel(parcel: Parcel): Choice {
                return Choice(parcel)
            }

            override fun newArray(size: Int): Array<Choice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
