/*
 * Acts as a ViewModelStore supplier, resolving the fragment only when invoked.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FragmentViewModelStoreProducer constructor(private val ownerProducer: () -> Fragment) :
    () -> ViewModelStore {
    /**
     * The owner lambda runs again on every call, so the store is never cached here.
     */
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
