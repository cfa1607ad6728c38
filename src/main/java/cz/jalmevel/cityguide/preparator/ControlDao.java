package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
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

    /** The app's own controls (of no section) of one type: the dashboard's toolbar items. */
    @Query("SELECT * FROM Control WHERE controlSection IS NULL AND type = :type")
    public abstract LiveData<List<Control>> loadRootByType(int type);

    /** The follow-up feeds ("stack") that the imported content names. */
    public List<String> getNewStackUrls() {
        return getUrlsByType(ControlType.STACK.getValue());
    }
}
