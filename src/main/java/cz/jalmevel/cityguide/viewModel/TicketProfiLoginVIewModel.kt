/*
 * Enables the send button only when both login and password are non-blank. A change to either
 * field recomputes the flag from both current values, so input order does not matter.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TicketProfiLoginVIewModel : ViewModel() {

    val login: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val password: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val sendButtonEnable: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(login) {
                postValue(!login.value.isNullOrBlank() && !password.value.isNullOrBlank())
            }

            addSource(password) {
                postValue(!login.value.isNullOrBlank() && !password.value.isNullOrBlank())
            }
        }
    }
}
