/*
 * Handles two steps of on-street parking: a price quote for a place and a plate, then a payment
 * built from a request object. place and plate feed a combined trigger whose mapping calls the
 * price endpoint once both values are non-null, while mplaPaymentReq separately feeds the payment
 * call. Each resource stream is fanned out into lazy MediatorLiveData for data, loading and error.
 * Each mediator subscribes to its source only when first accessed and forwards values only while
 * observed.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.et_kutils.DoubleTrigger
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

/**
 * View model pro vypocet ceny parkovneho
 */
class MplaPriceViewModel : ViewModel() {
    /**
     * Sources pro zopity
     */
    val place: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * The plate is paired with place inside parkingRes, so a quote needs both values to be set.
     */
    val plate: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * State call api pro vypocet ceny parkovneho
     */
    val parkingRes: LiveData<Resource<MplaPriceRes>> by lazy {
        DoubleTrigger(place, plate).switchMap{
            // The pair itself may be null, so the safe calls treat a missing pair like a missing
            // value. For example, with place set and plate still unset, localSpz is null, the
            // absent placeholder is returned and no price call is made.
            val localPlace = it?.first
            val localSpz = it?.second
            when {
                localPlace == null || localSpz == null -> AbsentLiveData.create()
                else -> MPLARepository.getPriceOnStreet(localPlace, localSpz)
            }
        }
    }

    val parkigResVal: MediatorLiveData<MplaPriceRes> by lazy {
        MediatorLiveData<MplaPriceRes>().apply {
            addSource(this@MplaPriceViewModel.parkingRes) {
                when {
                    // A success is forwarded even when its data is null, and a null resource
                    // clears the value. Error and loading statuses post nothing, so the last quote
                    // stays visible.
                    it?.status == Status.SUCCESS -> this.postValue(it.data)
                    it == null -> this.postValue(null)
                }
            }
        }
    }

    /**
     * Loading stav
     */
    val loading: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(this@MplaPriceViewModel.parkingRes) {
                // Any status other than LOADING, including a null resource, posts false.
                this.postValue(it?.status == Status.LOADING)
            }
        }
    }

    /**
     * Error
     */
    val error: MediatorLiveData<MPError> by lazy{
        MediatorLiveData<MPError>().apply {
            addSource(this@MplaPriceViewModel.parkingRes) {
                it?.let {
                    val error = TypeConvertors().mplaErrorFromJson(it.message)
                    when (it.status) {
                        Status.ERROR, Status.ERROR_AUTHORIZATION -> this.postValue(
                                MPError("Chyba", error?.error ?: "Neznámá chyba")
                        )
                        Status.ERROR_CONNECTION -> this.postValue(MPError("Chyba", "Chyba připojení"))
                        Status.LOADING -> this.postValue(null)
                        // A quote clears the error only when its list is present; a success
                        // without a list keeps whatever error was already shown.
                        Status.SUCCESS -> if (it.data?.list != null) this.postValue(null)
                    }
                }

            }
        }
    }

    /**
     * Payment parameters
     */
    val mplaPaymentReq: MutableLiveData<MPLAPaymentReq?> by lazy { MutableLiveData<MPLAPaymentReq?>() }

    val paymentRes: LiveData<Resource<MPLAPaymentRes>> by lazy {
        // A null request maps to the absent placeholder, so no payment call is started for it.
        mplaPaymentReq.switchMap {
            when {
                it == null -> AbsentLiveData.create()
                else -> MPLARepository.processMplaPayment(it)
            }
        }
    }

    /**
     * Kept apart from loading so the quote and the payment can show progress independently.
     */
    val loadingPayment: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(this@MplaPriceViewModel.paymentRes) {
                this.postValue(it?.status == Status.LOADING)
            }
        }
    }

    /**
     * Error
     */
    val errorPayment: MediatorLiveData<MPError> by lazy{
        MediatorLiveData<MPError>().apply {
            addSource(this@MplaPriceViewModel.paymentRes) {
                if (it == null) return@addSource
                val error = TypeConvertors().mplaErrorFromJson(it.message)
                when (it.status) {
                    Status.ERROR, Status.ERROR_AUTHORIZATION -> {
                        // Payment errors and authorization failures share one fixed message that
                        // tells the user to refresh the price offer, instead of the parsed server
                        // text used for quotes.
                        this.postValue(MPError("Chyba", "Zkuste potažením směrem dolů obnovit cenovou nabídku."))
                    }
                    Status.ERROR_CONNECTION -> this.postValue(MPError("Chyba", "Chyba připojení"))
                    Status.LOADING -> this.postValue(null)
                    // LOADING and a success with data clear the error; null resources are already
                    // skipped by the early return above.
                    Status.SUCCESS -> if (it.data != null) this.postValue(null)
                }
            }
        }
    }
}
