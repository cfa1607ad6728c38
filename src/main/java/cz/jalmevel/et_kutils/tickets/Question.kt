/*
 * Holds one survey question that Moshi maps from snake_case JSON keys, and makes it Parcelable so
 * it can pass between Android components. writeToParcel flattens the fields in a fixed order, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 * Nullable numbers, booleans and nested objects get a leading presence int, while strings and the
 * choice list are written directly.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Question(
    @Json(name = "choices")var choices: List<String>?,
    @Json(name = "created")var created: String?,
    @Json(name = "description")var description: String?,
    @Json(name = "half_value")var halfValue: Boolean?,
    @Json(name = "id")var id: String?,
    @Json(name = "is_required")var isRequired: Boolean?,
    @Json(name = "last_modified")var lastModified: String?,
    @Json(name = "max_rating")var maxRating: Int?,
    @Json(name = "max_selected_answers")var maxSelectedAnswers: Int?,
    @Json(name = "max_text_input")var maxTextInput: Int?,
    @Json(name = "question_type")var questionType: String?,
    @Json(name = "show_other")var showOther: Boolean?,
    @Json(name = "sort_index") var sortIndex: Int?,
    @Json(name = "title")var title: String?,
    @Json(name = "answer")var answer: Survey2Answer?,
    @Json(name = "statistics")var statistics: Survey2Statistics?,
    @Json(name = "transformed_description")var transformedDescription: String? = null
) : Parcelable {
    /**
     * Kotlin evaluates these arguments left to right, so each read takes the next value in the
     * order writeToParcel wrote it. Adding or moving a field on only one side shifts every later
     * read.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else Survey2Answer.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else Survey2Statistics.CREATOR.createFromParcel(parcel),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(choices)
        parcel.writeString(created)
        parcel.writeString(description)
        // Copying the mutable property to a local lets the smart cast to non-null hold. A null
        // writes a single 0, and a value writes 1 followed by 1 or 0.
        val halfValue = this.halfValue
        if (halfValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (halfValue) 1 else 0)
        }
        parcel.writeString(id)
        val isRequired = this.isRequired
        if (isRequired == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isRequired) 1 else 0)
        }
        parcel.writeString(lastModified)
        val maxRating = this.maxRating
        if (maxRating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxRating)
        }
        val maxSelectedAnswers = this.maxSelectedAnswers
        if (maxSelectedAnswers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxSelectedAnswers)
        }
        val maxTextInput = this.maxTextInput
        if (maxTextInput == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxTextInput)
        }
        parcel.writeString(questionType)
        val showOther = this.showOther
        if (showOther == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (showOther) 1 else 0)
        }
        val sortIndex = this.sortIndex
        if (sortIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sortIndex)
        }
        parcel.writeString(title)
        // A nested object writes itself into this same parcel after the flag and receives the
        // caller's flags.
        val answer = this.answer
        if (answer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            answer.writeToParcel(parcel, flags)
        }
        val statistics = this.statistics
        if (statistics == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            statistics.writeToParcel(parcel, flags)
        }
        // This is written last with no flag, because writeString records null itself. It must stay
        // the last read in the constructor.
        parcel.writeString(transformedDescription)
    }

    /**
     * Nothing in the parcel is a file descriptor or another special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object is named CREATOR so that the Parcelable machinery finds the static field it
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
}
