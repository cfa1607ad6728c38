/*
 * Holds a search-text LiveData; get() registers it as a source of the separate result mediator and
 * returns that mediator.
 */
package cz.jalmevel.cityguide

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class FulltextMediatorLiveData(
		val searchText: LiveData<String>
) : MediatorLiveData<List<ListItem>>() {
	val result = MediatorLiveData<List<ListItem>>()

	fun get(): LiveData<List<ListItem>> {
		result.addSource(searchText, Observer {
		})
		return result
	}

	private fun combine() {
	}
}
