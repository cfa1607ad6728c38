/*
 * Combines two LiveData sources and emits a pair of their current values whenever either source
 * emits.
 */
package cz.jalmevel.et_kutils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class DoubleTrigger<A, B>(a : LiveData<A>, b : LiveData<B>) : MediatorLiveData<Pair<A?,B?>>() {

    init {
        addSource(a) { value = it to b.value }
        addSource(b) { value = a.value to it }
    }
}
