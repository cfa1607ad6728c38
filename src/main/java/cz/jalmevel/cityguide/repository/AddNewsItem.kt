/*
 * On the IO dispatcher, looks up the news section, stamps its guid on the given item, and inserts
 * the item through the item DAO.
 */
package cz.jalmevel.cityguide.repository

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.preparator.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists a news item into the news section.
 */
class AddNewsItem(val item: Item) {
    suspend fun run() = withContext(Dispatchers.IO) {
        val section = DB.sectionDao().getNewsSection()
        item.itemSection = section.guid
        DB.itemDao().insert(item)
    }
}
