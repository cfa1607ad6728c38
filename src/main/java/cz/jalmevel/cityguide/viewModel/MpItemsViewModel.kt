/*
 * Turns two request triggers, a slug name or a custom URL, into repository fetches and derives
 * screen state from the responses. Setting slugname or customUrl starts the matching fetch through
 * switchMap. The loading, basicConf, filterConf, filteredItems and error mediators each listen to
 * both response streams. filteredItems also listens to filterConf, so a changed filter re-filters
 * the last loaded items. Every derived value is built lazily on first access and is updated
 * through postValue.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

/**
 * isForUser is captured once and only affects fetches started from slugname.
 */
class MpItemsViewModel(isForUser:Boolean = false): ViewModel() {

    val slugname: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val customUrl: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Each new slugname value is mapped to a new repository fetch that is given the constructor's
     * isForUser flag.
     */
    val mpResponseSlugName : LiveData<Resource<MPItemsResponse>> by lazy {
        slugname.switchMap { slugname ->
            MPItemsRepository.fetchMpItems(slugname,isForUser)
        }
    }
    val mpResponseCustomUrl : LiveData<Resource<MPItemsResponse>> by lazy {
        customUrl.switchMap { customUrl->
            MPItemsRepository.fetchMpItemsCustomUrl(customUrl)
        }
    }
    /**
     * Mirrors whichever stream emitted last: true while that resource is LOADING, otherwise false.
     */
    val loading : MediatorLiveData<Boolean> by lazy {
        fun postLoading(liveData: MediatorLiveData<Boolean>, resource: Resource<MPItemsResponse>) {
            liveData.postValue(resource.status == Status.LOADING)
        }
        MediatorLiveData<Boolean>().apply {
            addSource(mpResponseSlugName) { resource -> postLoading(this, resource)  }
            addSource(mpResponseCustomUrl) { resource -> postLoading(this, resource)  }
        }
    }
    val basicConf : MediatorLiveData<BasicConf> by lazy {
        fun postBasicConf(liveData: MediatorLiveData<BasicConf>, resource: Resource<MPItemsResponse>) {
            // Set at most once: the first finished resource fills it, and later responses are
            // ignored while a value is present. If that resource has no data, null is posted and a
            // later response can still fill it.
            if(resource.status != Status.LOADING && liveData.value == null)
                liveData.postValue(resource.data?.basicConf)
        }
        MediatorLiveData<BasicConf>().apply {
            addSource(mpResponseSlugName) { resource -> postBasicConf(this, resource)  }
            addSource(mpResponseCustomUrl) { resource -> postBasicConf(this, resource)  }
        }
    }

    val filterConf : MediatorLiveData<FilterConf> by lazy {
        fun postFilterConf(liveData: MediatorLiveData<FilterConf>, resource: Resource<MPItemsResponse>) {

            // Posts only a finished resource's conf. When a conf is already held, it posts only if
            // the new one is not equal to it, so an identical conf does not re-trigger
            // filteredItems.
            if(resource.status != Status.LOADING){
                if(liveData.value== null){
                    liveData.postValue(resource?.data?.filterConf)
                }else{
                    if(resource?.data?.filterConf != liveData.value){
                        liveData.postValue(resource.data?.filterConf)
                    }
                }

            }
        }
        MediatorLiveData<FilterConf>().apply {
            addSource(mpResponseSlugName) { resource -> postFilterConf(this, resource)  }
            addSource(mpResponseCustomUrl) { resource -> postFilterConf(this, resource)  }
        }
    }
    val ITEMS_BASIC = "ITEMS_BASIC"
    val shouldZoomeMap: HashMap<String, Boolean> = HashMap()
    val filteredItems : MediatorLiveData<List<MPItem>> by lazy{

        fun filterResponse(liveData: MediatorLiveData<List<MPItem>>, resource: Resource<MPItemsResponse>) {
            if(resource.status != Status.LOADING){
                // The zoom flag is added on the first finished response only, so later responses
                // keep whatever value it holds by then.
                if(!shouldZoomeMap.containsKey(ITEMS_BASIC)){
                    shouldZoomeMap.put(ITEMS_BASIC,true)
                }
                // Each finished response first shows all of its items unfiltered, and filtering
                // happens only when filterConf changes.
                liveData.postValue(resource.data?.items)
            }

        }
        fun filterConfChanged(liveData: MediatorLiveData<List<MPItem>>, conf: FilterConf?) {
            if(conf == null)
                return
            // Reads the current filterConf value rather than conf. This collects every checked
            // subcategory across all categories, and categories with null subCategories contribute
            // none.
            val checkedCats = filterConf.value?.categories?.flatMap { category-> category.subCategories ?: listOf() }?.filter {
                return@filter it.checked
            }

            val checkedMainCats = filterConf.value?.categories?.filter { category-> category.main?.checked == true }?.map { category->
                category.main
            }

            // keep items having a category that matches a checked subcategory or a checked main category
            val filtredItems = (mpResponseSlugName.value ?: mpResponseCustomUrl.value)?.data?.items?.filter { mpItem ->
                mpItem.categories?.any {catStr->
                    checkedCats?.any { category ->
                        category.id  == catStr
                    } ?: false || checkedMainCats?.any { category ->
                        category?.id  == catStr
                    } ?: false
                } ?: false
            }
            // Uses the slug-name response when present, otherwise the custom-URL one. For example,
            // an item with categories [a, b] is kept when subcategory b is checked, and an item
            // with null categories is dropped. Null is posted when no response has items.
            liveData.postValue(filtredItems)
        }
        MediatorLiveData<List<MPItem>>().apply {
            addSource(mpResponseSlugName, {resource-> filterResponse(this,resource)})
            addSource(mpResponseCustomUrl, {resource-> filterResponse(this,resource)})
            // Re-runs filtering whenever the filter configuration is posted.
            addSource(filterConf, {conf-> filterConfChanged(this,conf)})
        }
    }


    val error : MediatorLiveData<MPError> by lazy{
        fun updateError(liveData: MediatorLiveData<MPError>, resource: Resource<MPItemsResponse>) {
            if(resource.status != Status.LOADING){
                // The error is cleared only by a success that has at least one item. A success
                // with empty or null items leaves the previous error in place, while LOADING
                // always clears it.
                if(resource.status == Status.SUCCESS && resource.data?.items?.isNotEmpty() == true){
                    liveData.postValue(null)
                }else if(resource.status == Status.ERROR) {
                    liveData.postValue(MPError("Chyba","Neznámá chyba"))
                } else if(resource.status == Status.ERROR_AUTHORIZATION) {
                    liveData.postValue(MPError("Chyba","Chyba autorizace"))
                } else if(resource.status == Status.ERROR_CONNECTION) {
                    liveData.postValue(MPError("Chyba","Chyba připojení"))
                }
            }else{
                liveData.postValue(null)
            }
        }
        MediatorLiveData<MPError>().apply {
            addSource(mpResponseCustomUrl, {resource-> updateError(this,resource)})
            addSource(mpResponseSlugName, {resource-> updateError(this,resource)})
        }
    }
}
