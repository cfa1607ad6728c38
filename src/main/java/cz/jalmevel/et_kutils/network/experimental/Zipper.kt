/*
 * Combines several LiveData sources into one LiveData of tuples that holds the latest value from
 * each source. Each zip registers every source on a MediatorLiveData. Each source callback stores
 * its value and calls a local update, which emits only once every slot holds a non-null value.
 * After that, a change from any one source emits a new tuple paired with the other sources' latest
 * values. Each tuple also carries the list of source LiveData.
 */
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object Zipper {

    fun <AA, BB> zip(ld1: LiveData<AA>,
                     ld2: LiveData<BB>): LiveData<Tupple2<AA, BB>> {
        val data = MediatorLiveData<Tupple2<AA, BB>>()
        var lastA: AA? = null
        var lastB: BB? = null

        // The captured vars are copied to local vals so they can be smart-cast to non-null. A null
        // from any source clears its slot and holds back emissions until that source sends a
        // non-null value.
        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            if (localLastA != null && localLastB != null) {
                val srcData = listOf(ld1, ld2)
                data.value = Tupple2(localLastA, localLastB, srcData)
            }
        }
        // MediatorLiveData observes its sources only while it has active observers, so values
        // arrive only once the result is observed. Example: ld1 emits 1 and then ld2 emits "x",
        // which gives (1, "x"); if ld1 then emits 2, the result is (2, "x").
        data.addSource(ld1) {
            lastA = it
            update()
        }
        data.addSource(ld2) {
            lastB = it
            update()
        }

        return data
    }

    fun <AA, BB, CC> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>): LiveData<Tupple3<AA, BB, CC>> {
        val data = MediatorLiveData<Tupple3<AA, BB, CC>>()
        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null

        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            val localLastC = lastC
            if (localLastA != null && localLastB != null && localLastC != null) {
                val srcData = listOf(ld1, ld2, ld3)
                data.value = Tupple3(localLastA, localLastB, localLastC, srcData)
            }
        }
        data.addSource(ld1) {
            lastA = it
            update()
        }
        data.addSource(ld2) {
            lastB = it
            update()
        }
        data.addSource(ld3) {
            lastC = it
            update()
        }

        return data
    }

    fun <AA, BB, CC, DD> zip(ld1: LiveData<AA>,
                             ld2: LiveData<BB>,
                             ld3: LiveData<CC>,
                             ld4: LiveData<DD>): MediatorLiveData<Tupple4<AA, BB, CC, DD>> {
        val data = MediatorLiveData<Tupple4<AA, BB, CC, DD>>()
        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null
        var lastD: DD? = null

        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            val localLastC = lastC
            val localLastD = lastD
            if (localLastA != null && localLastB != null && localLastC != null && localLastD != null) {
                val srcData = listOf(ld1, ld2, ld3, ld4)
                data.value = Tupple4(localLastA, localLastB, localLastC, localLastD, srcData)
            }
        }
        data.addSource(ld1) {
            lastA = it
            update()
        }
        data.addSource(ld2) {
            lastB = it
            update()
        }
        data.addSource(ld3) {
            lastC = it
            update()
        }
        data.addSource(ld4) {
            lastD = it
            update()
        }

        return data
    }
}
