package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

/**
 * The zipped values; srcData lists the LiveData they came from.
 */
data class Tupple2<A, B>(val first: A, val second: B, val srcData: List<LiveData<*>>)

data class Tupple3<A, B, C>(val first: A, val second: B, val third: C, val srcData: List<LiveData<*>>)

data class Tupple4<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D, val srcData: List<LiveData<*>>)
