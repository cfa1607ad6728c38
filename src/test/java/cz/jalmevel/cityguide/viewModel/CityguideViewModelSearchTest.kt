/*
 * Inserts three items straight into the database, observes CityguideViewModel's mediator LiveData
 * and sets its search text. It then reads the mediator's list at once, because
 * InstantTaskExecutorRule runs the LiveData work synchronously.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.preparator.Item
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CityguideViewModelSearchTest {
    @get:Rule
    val instantTasks = InstantTaskExecutorRule()

    // Search by title goes through the app in SearchFragmentTest
    @Test
    fun searchFindsAnItemByAWordOfItsSearchText() {
        DB.itemDao().insert(Item().apply { guid = 1; itemSection = 1; title = "Lom Vírův"; searchText = "koupání žula" })
        DB.itemDao().insert(Item().apply { guid = 2; itemSection = 1; title = "Hrad Lipnice"; searchText = "zřícenina věž" })
        DB.itemDao().insert(Item().apply { guid = 3; itemSection = 1; title = "Městský úřad" })

        val vm = CityguideViewModel()
        // A MediatorLiveData follows its sources only while it is active; without this observer
        // its value would stay unset and value!! would throw.
        vm.mediatorLiveData.observeForever { }
        fun found(text: String): List<String?> {
            vm.searchText.value = text
            return vm.mediatorLiveData.value!!.map { it.item?.title }
        }

        // "věž" appears only in item 2's search text and in no title, so only that item can match.
        assertEquals(listOf("Hrad Lipnice"), found("věž"))
    }
}
