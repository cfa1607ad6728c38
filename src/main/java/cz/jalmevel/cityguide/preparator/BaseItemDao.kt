package cz.jalmevel.cityguide.preparator

import androidx.room.Query
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

/**
 * The queries of ItemDao that callers name their arguments for (which a Java method does not allow).
 */
abstract class BaseItemDao : IUpdatableBaseDao<Item>() {
    /** Items of the section created after minCreatedOn; all of them when it is null. */
    @Query("SELECT COUNT(*) FROM Item WHERE itemSection = :sectionGuid AND (:minCreatedOn IS NULL OR createdOn > :minCreatedOn)")
    abstract fun getNewItemCount(sectionGuid: Long, minCreatedOn: java.util.Date?): Int
}
