package cz.jalmevel.cityguide.model

/** The body of an MPLA error reply. */
class MplaError(val error: String?)
