package cz.jalmevel.et_importer.data.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface IBaseDao<T> {
    /** A row with the same primary key is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<T>)
}
