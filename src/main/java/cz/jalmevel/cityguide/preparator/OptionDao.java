/*
 * A Room DAO that loads options by their guids.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

@Dao
public abstract class OptionDao extends IUpdatableBaseDao<Option> {
    /**
     * An empty guid list matches no row.
     */
    @Override
    @Query("SELECT * FROM Option WHERE guid IN (:guids)")
    public abstract List<Option> getList(List<Long> guids);
}
