/*
 * Exposes payment history: setting loadData to true switches eshopRes to the repository's
 * payment-history request, and the payments and refreshing mediators both observe that stream, one
 * republishing payment lists, the other a loading flag.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class EshopCustomPaymentViewModel : ViewModel() {

    /**
     * Any value but true switches eshopRes to an absent source instead of the request.
     */
    val loadData by lazy { MutableLiveData<Boolean>() }

    val eshopRes: LiveData<Resource<EshopCustomPaymentRes>> by lazy {
        loadData.switchMap { loaddata ->
            when (loaddata) {
                true -> NiaRepository.paymentHistory()
                else -> AbsentLiveData.create()
            }
        }
    }

    val payments by lazy {
        MediatorLiveData<List<EshopPayment>>().apply {
            addSource(eshopRes) {
                when (it.status) {
                    // Loading states are skipped, keeping the last list; every other status, error
                    // included, posts payments whenever the data holds them.
                    Status.LOADING -> {}
                    else -> it.data?.payments?.let { data -> postValue(data) }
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
