package cz.jalmevel.et_kutils.html.utils

/**
 * The config BlockRenderer uses when it is given none.
 */
object BlockConfigDefault : BlockConfig()
