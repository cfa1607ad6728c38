/*
 * Loads one e-shop's detail: each new eshopId switches eshopRes to a repository request for that
 * id, and the eshopItem and refreshing mediators split that stream into the item itself and a
 * loading flag. Each member is lazy, so the chain forms on first access.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class EshopDetailViewModel : ViewModel() {

    val eshopId by lazy { MutableLiveData<String>() }

    val eshopRes: LiveData<Resource<EshopDetailRes>> by lazy {
        eshopId.switchMap {
            when {
                it == null -> AbsentLiveData.create()
                else -> NiaRepository.eshopDetail(it)
            }
        }
    }

    val eshopItem by lazy {
        MediatorLiveData<EshopItem>().apply {
            addSource(eshopRes) {
                // A null resource is ignored, leaving the previous item in place; loading states
                // are skipped too, while other statuses post the item when present.
                if (it == null) return@addSource
                when (it.status) {
                    Status.LOADING -> {}
                    else -> it.data?.eshopItem?.let { data -> postValue(data) }
                }

            }
        }
    }

    val refreshing by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(eshopRes) {
                postValue(it?.status == Status.LOADING)
            }
        }
    }
}
