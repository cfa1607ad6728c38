/*
 * Gives the base DAO its lookup of stored date ranges by guid.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

@Dao
public abstract class DateDao extends IUpdatableBaseDao<Date> {
    /**
     * An empty guid list yields no rows.
     */
    @Override
    @Query("SELECT * FROM `Date` WHERE guid IN (:guids)")
    public abstract List<Date> getList(List<Long> guids);
}
