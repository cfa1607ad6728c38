/*
 * A Room DAO for sections. It returns LiveData of SectionFull and SectionBrief by guid, by url, as
 * roots or through raw queries. The raw queries observe SectionFull's entities, so their LiveData
 * re-emits on table changes. The two url constants find the news and events sections.
 */
package cz.jalmevel.cityguide.preparator;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import cz.jalmevel.cityguide.model.SectionBrief;
import cz.jalmevel.cityguide.model.SectionFull;
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao;

/**
 * Written in Java: callers read the same queries as LiveData of nullable and non-null lists.
 */
@Dao
public abstract class SectionDao extends IUpdatableBaseDao<Section> {
    /**
     * getNewsSection looks up the section whose url equals this value.
     */
    public static final String NEWS_URL = "cityguide://news";
    /**
     * loadBriefEventsByUrl looks up the section whose url equals this value.
     */
    public static final String EVENTS_URL = "cityguide://events";

    /**
     * An empty list returns no sections.
     */
    @Override
    @Query("SELECT * FROM Section WHERE guid IN (:guids)")
    public abstract List<Section> getList(List<Long> guids);

    /** The section, its child sections and theirs, without a recursive query. */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid OR sectionSection = :guid OR sectionSection IN (SELECT guid FROM Section WHERE sectionSection = :guid) ORDER BY sortIndex")
    public abstract LiveData<List<SectionFull>> loadFullPre21(long guid);

    /**
     * Takes a query such as QueryHelper.getSections, which reaches any depth, unlike
     * loadFullPre21, which stops two levels down.
     */
    @Transaction
    @RawQuery(observedEntities = {SectionFull.class})
    public abstract LiveData<List<SectionFull>> loadFullByQuery(SupportSQLiteQuery query);

    /**
     * Emits null while no section has this guid.
     */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    public abstract LiveData<SectionFull> loadFullByGuid(long guid);

    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    public abstract LiveData<SectionBrief> loadBriefByGuid(long guid);

    /**
     * With no ORDER BY, if several sections share the url, which one is returned is not defined.
     */
    @Transaction
    @Query("SELECT * FROM Section WHERE url = :url LIMIT 1")
    public abstract LiveData<SectionBrief> loadBriefByUrl(String url);

    /**
     * Emits null when no section carries EVENTS_URL.
     */
    public LiveData<SectionBrief> loadBriefEventsByUrl() {
        return loadBriefByUrl(EVENTS_URL);
    }

    /**
     * Rows come by sortIndex, not in the list's order, and unknown guids are skipped.
     */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid IN (:guids) ORDER BY sortIndex")
    public abstract LiveData<List<SectionBrief>> loadBriefListByGuid(List<Long> guids);

    /** The root sections (the dashboard tiles), in their order. */
    @Transaction
    @Query("SELECT * FROM Section WHERE sectionSection IS NULL ORDER BY sortIndex")
    public abstract LiveData<List<SectionBrief>> loadBriefRoots();

    /**
     * The caller builds the search SQL; observedEntities is needed because Room cannot read table
     * names from a raw query.
     */
    @Transaction
    @RawQuery(observedEntities = {SectionFull.class})
    public abstract LiveData<List<SectionFull>> loadBySearchTextRaw(SupportSQLiteQuery query);

    /**
     * A blocking, one-off read that returns null when no row matches.
     */
    @Query("SELECT * FROM Section WHERE url = :url LIMIT 1")
    public abstract Section getByUrl(String url);

    /**
     * Null when the feed has no section with NEWS_URL.
     */
    public Section getNewsSection() {
        return getByUrl(NEWS_URL);
    }
}
