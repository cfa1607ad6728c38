package cz.jalmevel.et_kutils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes the [LiveData] until the first value arrives, then removes the observer.
 */
fun <T> LiveData<T>.observeOnce(observer: Observer<T>) {
    observeForever(object : Observer<T> {
        override fun onChanged(t: T) {
            observer.onChanged(t)
            // Removed after the first delivery, which may be an already stored value.
            removeObserver(this)
        }
    })
}
