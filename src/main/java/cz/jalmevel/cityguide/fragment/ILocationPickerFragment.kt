package cz.jalmevel.cityguide.fragment

/** A screen that hosts LocationPickerFragment: it gets the place the user picked. */
interface ILocationPickerFragment {
    fun locationPicked(lat: Double, lng: Double)
}
