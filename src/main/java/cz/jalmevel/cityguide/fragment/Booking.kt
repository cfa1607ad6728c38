package cz.jalmevel.cityguide.fragment

/**
 * The booking state CityguideViewModel keeps for its screens (CityguideViewModel.booking); the
 * screens of this build keep none in it yet.
 */
class Booking
