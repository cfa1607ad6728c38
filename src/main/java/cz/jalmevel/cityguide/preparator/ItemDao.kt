package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class ItemDao : IUpdatableBaseDao<Item>() {
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Item>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: Item)

    @Transaction
    @Query("SELECT * FROM Item WHERE guid = :guid")
    abstract fun loadByGuid(guid: Long): LiveData<ItemFull?>

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract fun loadByGuids(guids: List<Long>): LiveData<List<ItemFull>>

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract fun getListFull(guids: List<Long>): List<ItemFull>

    @Transaction
    @Query("SELECT * FROM Item WHERE url IN (:urls)")
    abstract fun loadByUrls(urls: List<String>): LiveData<List<ItemFull>>

    @Transaction
    @RawQuery(observedEntities = [ItemFull::class])
    abstract fun loadBySearchTextRaw(query: SupportSQLiteQuery): LiveData<List<ItemFull>>

    /** 0 when no item has the url. */
    @Query("SELECT guid FROM Item WHERE url = :url LIMIT 1")
    abstract fun loadItemGuid(url: String): Long

    /** Items whose section is no longer in the database. */
    @Query("SELECT * FROM Item WHERE itemSection IS NULL OR itemSection NOT IN (SELECT guid FROM Section)")
    abstract fun loadAllToBeDeleted(): LiveData<List<Item>>

    /** Items of the section created after minCreatedOn; all of them when it is null. */
    @Query("SELECT COUNT(*) FROM Item WHERE itemSection = :sectionGuid AND (:minCreatedOn IS NULL OR createdOn > :minCreatedOn)")
    abstract fun getNewItemCount(sectionGuid: Long, minCreatedOn: java.util.Date?): Int
}
