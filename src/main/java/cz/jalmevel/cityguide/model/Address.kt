package cz.jalmevel.cityguide.model

/** A NIA user's address (nothing reads its parts). */
class Address
