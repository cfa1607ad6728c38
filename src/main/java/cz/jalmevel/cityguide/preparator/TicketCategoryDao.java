/*
 * A Room DAO that stores ticket categories and reads them live by name or once.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import cz.jalmevel.et_kutils.tickets.TicketCategory;

@Dao
public interface TicketCategoryDao {
    /**
     * An empty list removes all categories.
     */
    @Query("DELETE FROM TicketCategory WHERE id NOT IN (:ids)")
    void deleteNotInAll(List<String> ids);

    /**
     * REPLACE deletes the old row with the same key and writes the new object whole, so values
     * kept only locally are lost unless the new object carries them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TicketCategory> categories);

    @Update
    void update(TicketCategory category);

    /**
     * This is alphabetical; loadAllNotLiveData has no order.
     */
    @Query("SELECT * FROM TicketCategory ORDER BY name")
    LiveData<List<TicketCategory>> loadAll();

    @Query("SELECT * FROM TicketCategory")
    List<TicketCategory> loadAllNotLiveData();
}
