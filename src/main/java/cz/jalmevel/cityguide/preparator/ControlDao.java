package cz.jalmevel.cityguide.preparator;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import cz.jalmevel.cityguide.constant.ControlType;
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

@Dao
public abstract class ControlDao extends IUpdatableBaseDao<Control> {
    @Override
    @Query("SELECT * FROM Control WHERE guid IN (:guids)")
    public abstract List<Control> getList(List<Long> guids);

    @Query("SELECT url FROM Control WHERE type = :type AND url IS NOT NULL AND url <> ''")
    public abstract List<String> getUrlsByType(int type);

    /** The follow-up feeds ("stack") that the imported content names. */
    public List<String> getNewStackUrls() {
        return getUrlsByType(ControlType.STACK.getValue());
    }
}
