package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import cz.jalmevel.cityguide.model.ItemFull;

/**
 * Written in Java: callers read the same queries as LiveData of nullable and non-null lists.
 * getNewItemCount is in BaseItemDao.
 */
@Dao
public abstract class ItemDao extends BaseItemDao {
    @Override
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    public abstract List<Item> getList(List<Long> guids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Item item);

    @Transaction
    @Query("SELECT * FROM Item WHERE guid = :guid")
    public abstract LiveData<ItemFull> loadByGuid(long guid);

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    public abstract LiveData<List<ItemFull>> loadByGuids(List<Long> guids);

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    public abstract List<ItemFull> getListFull(List<Long> guids);

    @Transaction
    @Query("SELECT * FROM Item WHERE url IN (:urls)")
    public abstract LiveData<List<ItemFull>> loadByUrls(List<String> urls);

    /** The items of the section with this url (e.g. SectionDao.NEWS_URL), newest first. */
    @Transaction
    @Query("SELECT * FROM Item WHERE itemSection IN (SELECT guid FROM Section WHERE url = :sectionUrl) ORDER BY releaseDate DESC")
    public abstract LiveData<List<ItemFull>> loadBySectionUrl(String sectionUrl);

    @Transaction
    @RawQuery(observedEntities = {ItemFull.class})
    public abstract LiveData<List<ItemFull>> loadBySearchTextRaw(SupportSQLiteQuery query);

    /** 0 when no item has the url. */
    @Query("SELECT guid FROM Item WHERE url = :url LIMIT 1")
    public abstract long loadItemGuid(String url);

    /** Items whose section is no longer in the database. */
    @Query("SELECT * FROM Item WHERE itemSection IS NULL OR itemSection NOT IN (SELECT guid FROM Section)")
    public abstract LiveData<List<Item>> loadAllToBeDeleted();
}
