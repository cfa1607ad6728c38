package cz.jalmevel.cityguide.model

/** A "feeling" reported at a place (AddFeelingCall; nothing in the app sends one yet). */
data class FeelingReq(
    val age: Int?,
    val description: String?,
    val feelingTypeId: Int,
    val gender: String?,
    val image: FeelingImage?,
    val latitude: Double,
    val longitude: Double
)

/** The picture of a feeling; the callers set none of its members. */
class FeelingImage
