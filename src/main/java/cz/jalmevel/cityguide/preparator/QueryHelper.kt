package cz.jalmevel.cityguide.preparator

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

object QueryHelper {
    /** The section and all the sections below it, at any depth. */
    fun getSections(guid: Long): SupportSQLiteQuery = SimpleSQLiteQuery(
        "WITH RECURSIVE tree(guid) AS (SELECT ? UNION SELECT Section.guid FROM Section JOIN tree ON Section.sectionSection = tree.guid) " +
                "SELECT * FROM Section WHERE guid IN tree ORDER BY sortIndex",
        arrayOf<Any?>(guid)
    )

    /** The section and its child sections. */
    fun getSectionsForSection(guid: Long): SupportSQLiteQuery = SimpleSQLiteQuery(
        "SELECT * FROM Section WHERE guid = ? OR sectionSection = ? ORDER BY sortIndex",
        arrayOf<Any?>(guid, guid)
    )
}
