@file:JvmName("ZipperStaticKt")

package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/**
 * The forms some callers use for the ZipperKt extensions, with the source LiveData as the first
 * argument.
 */
fun <A, B> switchMap(source: LiveData<A>, function: (A) -> LiveData<B>): LiveData<B> =
    Transformations.switchMap(source) { function(it) }

fun <A, B, C> zip(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>): LiveData<Tupple3<A, B, C>> = a.zip(b, c)

fun <A, B, C, D> zip(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, d: LiveData<D>): LiveData<Tupple4<A, B, C, D>> =
    a.zip(b, c, d)
