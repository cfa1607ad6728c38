/*
 * Fetches comments for the item whose id is posted to itemId; commentsRes follows the latest id
 * through the repository, and comments republishes only its successful results.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MpItemViewModel : ViewModel() {

    val itemId by lazy { MutableLiveData<Long>() }

    val commentsRes: LiveData<Resource<MpCommentsRes>> by lazy {
        itemId.switchMap {
            when {
                it == null -> AbsentLiveData.create()
                else -> MPItemsRepository.fetchComments(it)
            }
        }
    }

    val comments by lazy {
        MediatorLiveData<MpCommentsRes>().apply {
            addSource(commentsRes) {
                // Only a SUCCESS whose data has a null errorCode is posted, so failures, loading
                // states and server-reported error codes leave the last comments unchanged; if
                // data itself is null, d?.errorCode is also null and null is posted.
                if (it?.status == Status.SUCCESS) {
                    val d = it?.data
                    if (d?.errorCode == null) {
                        postValue(it.data)
                    }
                }
            }
        }
    }

    val loading by lazy {
        MediatorLiveData<Boolean>()
    }

}
