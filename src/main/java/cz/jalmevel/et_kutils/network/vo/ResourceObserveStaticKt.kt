@file:JvmName("ResourceObserveStaticKt")

package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * The form some callers use for [LiveData.observeOnceWhenFinished], with the LiveData as the first
 * argument.
 */
fun <T> observeOnceWhenFinished(liveData: LiveData<Resource<T>>, owner: LifecycleOwner, observer: Observer<Resource<T>>) =
    liveData.observeOnceWhenFinished(owner, observer)
