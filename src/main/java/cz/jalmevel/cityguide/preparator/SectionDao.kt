package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class SectionDao : IUpdatableBaseDao<Section>() {
    @Query("SELECT * FROM Section WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Section>

    /** The section, its child sections and theirs, without a recursive query. */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid OR sectionSection = :guid OR sectionSection IN (SELECT guid FROM Section WHERE sectionSection = :guid) ORDER BY sortIndex")
    abstract fun loadFullPre21(guid: Long): LiveData<List<SectionFull>>

    @Transaction
    @RawQuery(observedEntities = [SectionFull::class])
    abstract fun loadFullByQuery(query: SupportSQLiteQuery): LiveData<List<SectionFull>>

    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    abstract fun loadFullByGuid(guid: Long): LiveData<SectionFull>

    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    abstract fun loadBriefByGuid(guid: Long): LiveData<SectionBrief?>

    @Transaction
    @Query("SELECT * FROM Section WHERE url = :url LIMIT 1")
    abstract fun loadBriefByUrl(url: String): LiveData<SectionBrief>

    fun loadBriefEventsByUrl(): LiveData<SectionBrief> = loadBriefByUrl(EVENTS_URL)

    @Transaction
    @Query("SELECT * FROM Section WHERE guid IN (:guids) ORDER BY sortIndex")
    abstract fun loadBriefListByGuid(guids: List<Long>): LiveData<List<SectionBrief>>

    @Transaction
    @RawQuery(observedEntities = [SectionFull::class])
    abstract fun loadBySearchTextRaw(query: SupportSQLiteQuery): LiveData<List<SectionFull>>

    @Query("SELECT * FROM Section WHERE url = :url LIMIT 1")
    abstract fun getByUrl(url: String): Section

    fun getNewsSection(): Section = getByUrl(NEWS_URL)

    companion object {
        const val NEWS_URL = "cityguide://news"
        const val EVENTS_URL = "cityguide://events"
    }
}
