package cz.jalmevel.cityguide.preparator

import androidx.room.Dao
import androidx.room.Query
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class DateDao : IUpdatableBaseDao<Date>() {
    @Query("SELECT * FROM `Date` WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Date>
}
