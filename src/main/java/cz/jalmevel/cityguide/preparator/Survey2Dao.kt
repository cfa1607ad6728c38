/*
 * A Room DAO for cached surveys. insertAll replaces rows by key, and deleteNotInAll removes those
 * absent from the latest list.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import cz.jalmevel.et_kutils.tickets.Survey2

@Dao
interface Survey2Dao {
    @Query("SELECT * FROM Survey2")
    fun loadAll(): LiveData<List<Survey2>?>

    /**
     * Boolean columns are stored as integers, so any nonzero value passes.
     */
    @Query("SELECT * FROM Survey2 WHERE geolocationUnlocked")
    fun loadAllUnlocked(): List<Survey2>

    @Query("SELECT * FROM Survey2 WHERE answersWaiting")
    fun loadAllWaiting(): List<Survey2>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<Survey2>)

    /**
     * An empty ids list deletes every survey, since NOT IN () holds for all rows.
     */
    @Query("DELETE FROM Survey2 WHERE id NOT IN (:ids)")
    fun deleteNotInAll(ids: List<String>)

    @Update
    fun update(survey2: Survey2)
}
