/*
 * Loads the survey list through the repository each time reload is set. The resulting resource is
 * split into a loading flag and a list that keeps the last loaded data.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Survey2

class Survey2ViewModel: ViewModel() {
    val reload: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val offlineSurvey2List: LiveData<Resource<List<Survey2>>> by lazy {
        // Each value posted to reload starts a new repository load, whether it is true or false,
        // because the value itself is ignored.
        reload.switchMap {
            Survey2Repository.loadSurvey2ListWithOfflineData()
        }
    }

    val loading: MediatorLiveData<Boolean> by lazy {
        val loadingLiveData = MediatorLiveData<Boolean>()

        loadingLiveData.addSource(offlineSurvey2List){
            // The flag is true only while the resource reports LOADING; a null resource counts as
            // not loading.
            loadingLiveData.postValue(it?.status == Status.LOADING)
        }

        loadingLiveData
    }

    val allSurve2List: MediatorLiveData<List<Survey2>> by lazy {
        val listLiveData = MediatorLiveData<List<Survey2>>()

        listLiveData.addSource(offlineSurvey2List){
            // Data from a loading resource is skipped and null data is ignored, so observers keep
            // the previous list until a finished load brings a new one.
            if(it?.status != Status.LOADING) {
                it?.data?.let {
                    listLiveData.postValue(it)
                }
            }
        }

        listLiveData
    }
}
