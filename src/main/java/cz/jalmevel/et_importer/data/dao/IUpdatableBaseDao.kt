/*
 * Merges incoming items with stored rows matched by updatableGuid: the stored rows are loaded in
 * batches through getList, each one is refreshed from its incoming counterpart via updateFrom, and
 * insert then receives the unmatched incoming items followed by the refreshed stored rows.
 */
package cz.jalmevel.et_importer.data.dao

import cz.jalmevel.et_importer.data.model.IUpdatable
import kotlin.math.min

abstract class IUpdatableBaseDao<T: IUpdatable<T>>: IBaseDao<T> {
    abstract fun getList(guids: List<Long>): List<T>

    fun insertOrUpdate(itemsList: List<T>?){
        if (itemsList == null)
            return
        val itemsFromDb: MutableList<T> = mutableListOf()
        val guidsFromDb = itemsList.map { it.updatableGuid }
        // položky z databáze se načítají po dávkách 990 guidů
        for (i in 0..guidsFromDb.size step 990) {
            // With 2000 guids the loop starts at 0, 990 and 1980, giving batches of 990, 990 and
            // 20 guids.
            itemsFromDb.addAll(getList(guidsFromDb.subList(i, min(i + 990, guidsFromDb.size))))
        }
        var cnt = 0
        val guids = itemsFromDb.map { it.updatableGuid }
        val toInsert = itemsList.filter { !guids.contains(it.updatableGuid) }
        val toUpdateFrom = itemsList.filter { guids.contains(it.updatableGuid) }
        for (itDb in itemsFromDb){
            if (null != toUpdateFrom.find { it.updatableGuid == itDb.updatableGuid }){
                itDb.updateFrom(toUpdateFrom.find { it.updatableGuid == itDb.updatableGuid }!!)
                cnt++
            }
        }

        insert(toInsert)
        insert(itemsFromDb)
    }
}
