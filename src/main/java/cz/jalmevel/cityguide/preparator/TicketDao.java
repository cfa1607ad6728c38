/*
 * A Room DAO that mirrors the ticket list: replace by key, delete the rest, read newest first.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.et_kutils.tickets.Ticket;

@Dao
public interface TicketDao {
    /**
     * An empty ids list deletes every ticket.
     */
    @Query("DELETE FROM Ticket WHERE id NOT IN (:ids)")
    void deleteNotInAll(List<String> ids);

    /**
     * A ticket with an existing id overwrites the stored row entirely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Ticket> tickets);

    /** The newest first. */
    @Query("SELECT * FROM Ticket ORDER BY created DESC")
    LiveData<List<Ticket>> loadAll();
}
