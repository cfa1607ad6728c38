/*
 * Gives the base DAO its lookup of stored contacts by guid.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

@Dao
public abstract class ContactDao extends IUpdatableBaseDao<Contact> {
    /**
     * An empty guid list yields an empty result.
     */
    @Override
    @Query("SELECT * FROM Contact WHERE guid IN (:guids)")
    public abstract List<Contact> getList(List<Long> guids);
}
