package cz.jalmevel.cityguide.fragment

/** A screen whose refresh icon spins while its data loads (MapViewModelNew drives it). */
interface refresIconDelegate {
    fun startAnimation()
    fun stopAnimation()
}
