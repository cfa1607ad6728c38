package cz.jalmevel.cityguide.widget

/** Hears of the rating the user gives in a Survey2RatingWidget. */
interface IRatingWidgetDelegate {
    fun changed(rating: Float)
}
