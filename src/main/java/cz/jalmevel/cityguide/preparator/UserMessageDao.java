/*
 * Room LiveData counts of user messages, all or the visible ones.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface UserMessageDao {
    @Query("SELECT COUNT(*) FROM UserMessage")
    LiveData<Integer> getCount();

    /**
     * Booleans are stored as 0 or 1, so this counts rows whose visible is true.
     */
    @Query("SELECT COUNT(*) FROM UserMessage WHERE visible = 1")
    LiveData<Integer> getCountVisible();
}
