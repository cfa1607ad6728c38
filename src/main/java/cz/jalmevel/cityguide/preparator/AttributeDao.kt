package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class AttributeDao : IUpdatableBaseDao<Attribute>() {
    @Query("SELECT * FROM Attribute WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Attribute>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(attribute: Attribute)

    @Query("SELECT * FROM Attribute WHERE type = :type")
    abstract fun getAttributesByType(type: Int): List<Attribute>

    @Query("SELECT * FROM Attribute WHERE guid = :guid")
    abstract fun getAttributeByGuid(guid: Long): LiveData<Attribute?>
}
