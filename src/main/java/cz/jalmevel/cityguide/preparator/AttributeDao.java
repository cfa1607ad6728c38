/*
 * Queries the Attribute table for the base DAO's updates and for callers that need attributes of
 * one type or want to observe a single attribute.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

@Dao
public abstract class AttributeDao extends IUpdatableBaseDao<Attribute> {
    @Override
    @Query("SELECT * FROM Attribute WHERE guid IN (:guids)")
    public abstract List<Attribute> getList(List<Long> guids);

    /**
     * A row with the same guid is replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Attribute attribute);

    @Query("SELECT * FROM Attribute WHERE type = :type")
    public abstract List<Attribute> getAttributesByType(int type);

    /**
     * The LiveData emits again when the table changes, and it gives null while no row has this
     * guid.
     */
    @Query("SELECT * FROM Attribute WHERE guid = :guid")
    public abstract LiveData<Attribute> getAttributeByGuid(long guid);
}
