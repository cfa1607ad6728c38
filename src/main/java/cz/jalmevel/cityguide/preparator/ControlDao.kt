package cz.jalmevel.cityguide.preparator

import androidx.room.Dao
import androidx.room.Query
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class ControlDao : IUpdatableBaseDao<Control>() {
    @Query("SELECT * FROM Control WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Control>

    @Query("SELECT url FROM Control WHERE type = :type AND url IS NOT NULL AND url <> ''")
    abstract fun getUrlsByType(type: Int): List<String>

    /** The follow-up feeds ("stack") that the imported content names. */
    fun getNewStackUrls(): List<String> = getUrlsByType(ControlType.STACK.value)
}
