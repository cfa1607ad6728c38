/*
 * Extension forms of Zipper.zip that use the receiver as the first source, plus map and switchMap
 * wrappers over Transformations. JvmName fixes the Java class name.
 */
@file:JvmName("ZipperKt")

package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

fun <A, B> LiveData<A>.zip(b: LiveData<B>): LiveData<Tupple2<A, B>> {
    return Zipper.zip(this, b)
}

fun <A, B, C> LiveData<A>.zip(b: LiveData<B>, c: LiveData<C>): LiveData<Tupple3<A, B, C>> {
    return Zipper.zip(this, b, c)
}

fun <A, B, C, D> LiveData<A>.zip(b: LiveData<B>,
                                 c: LiveData<C>, d: LiveData<D>): LiveData<Tupple4<A, B, C, D>> {
    return Zipper.zip(this, b, c, d)
}

/**
 * The mapper takes A?, so it must handle a null value held by the source.
 */
fun <A, B> LiveData<A>.map(function: (A?) -> B): LiveData<B> {
    return Transformations.map(this) { function(it) }
}

fun <A, B> LiveData<A>.switchMap(function: (A?) -> LiveData<B>): LiveData<B> {
    return Transformations.switchMap(this) { function(it) }
}
