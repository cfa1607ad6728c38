/*
 * Loads one payment by its id and splits the resulting resource stream into separate loading,
 * payment and error streams for the UI. Setting paymentId drives paymentRes through a repository
 * call, and the three mediators below all observe paymentRes. Every property is lazy, so a
 * mediator subscribes to paymentRes only when first accessed, and MediatorLiveData forwards source
 * values only while it is itself observed.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

/**
 * Mpla detail platby viewmodel
 */
class MplaDetailViewModel : ViewModel() {

    val paymentId: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val paymentRes: LiveData<Resource<MPLAPaymentRes>> by lazy {
        // A null id maps to AbsentLiveData instead of a repository call, so no request is made
        // until an id is set.
        paymentId.switchMap {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                MPLARepository.getMplaPayment(it)
            }
        }
    }

    val loading: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(this@MplaDetailViewModel.paymentRes) {
                // Only LOADING posts true; a null resource, success and every error status post
                // false. postValue hands the value to the main thread later, so rapid consecutive
                // updates may merge into the last one.
                this.postValue(it?.status == Status.LOADING)
            }
        }
    }

    val paymentResVal: MediatorLiveData<MPLAPaymentRes> by lazy {
        MediatorLiveData<MPLAPaymentRes>().apply {
            addSource(this@MplaDetailViewModel.paymentRes) {
                when {
                    // A success with null data and every non-success status post nothing, so
                    // observers keep the last payment they received.
                    it?.status == Status.SUCCESS && it.data != null -> {
                        this.postValue(it.data)
                    }
                }
            }
        }
    }

    /**
     * Error
     */
    val error: MediatorLiveData<MPError> by lazy {
        MediatorLiveData<MPError>().apply {
            addSource(this@MplaDetailViewModel.paymentRes) {
                if (it == null) return@addSource
                // The message is parsed for every status, and a null result falls back to the
                // generic unknown-error text below.
                val error = TypeConvertors().mplaErrorFromJson(it.message)
                when (it.status) {
                    Status.ERROR, Status.ERROR_AUTHORIZATION -> this.postValue(
                            MPError("Chyba", error?.error ?: "Neznámá chyba")
                    )
                    Status.ERROR_CONNECTION -> this.postValue(MPError("Chyba", "Chyba připojení"))
                    // LOADING and a success with data post null to clear an earlier error; a
                    // success with null data leaves the error as it was.
                    Status.LOADING -> this.postValue(null)
                    Status.SUCCESS -> if (it.data != null) this.postValue(null)
                }
            }
        }
    }
}
