/*
 * Parses a small XML feed with TikXml into a CityguidePreparatorResponse, stores its sections,
 * items, attributes and dates through their DAOs, and reads them back through the section query
 * and the events-by-URL query. The read-back checks that the links between entities survive the
 * round trip: the section holds its item, and the item holds its tag attribute and its date.
 */
package cz.jalmevel.cityguide.preparator

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.constant.AttributeType
import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ContentFeedTest {
    /**
     * Runs the architecture components' background and main-thread tasks on the calling thread, so
     * a query's LiveData already has its value once it is observed.
     */
    @get:Rule
    val instantTasks = InstantTaskExecutorRule()

    /**
     * The entities are tied by GUID: item 10 names section 1 in itemSection, and attribute 100 and
     * date 1000 both name item 10.
     */
    private val feed = """
        <cityguide>
          <entities>
            <section guid="1" type="4" sortIndex="1"><title>Kultura</title><url>cityguide://events</url></section>
            <item guid="10" itemSection="1" type="1"><title>Koncert na náměstí</title><text>Hraje městská kapela.</text></item>
            <attribute guid="100" attributeItem="10" type="22"><value>hudba</value></attribute>
            <date guid="1000" dateItem="10" startDate="14.03.2030 18:00:00" endDate="14.03.2030 20:00:00"/>
          </entities>
        </cityguide>
    """.trimIndent()

    /**
     * Room's LiveData queries run only while observed. The empty observer activates the query and
     * is never removed, and with instant tasks the value is set before it is read; otherwise it
     * would still be null.
     */
    private fun <T> LiveData<T>.now(): T? = also { it.observeForever { } }.value

    @Test
    fun feedLandsInTheDatabaseAndReadsBackAsTheSectionList() {
        // The importer's converters (BasePreparatorClientConfig) that the feed needs
        val tikXml = TikXml.Builder()
            .exceptionOnUnreadXml(false)
            .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
            .addTypeConverter(java.util.Date::class.java, DateTypeConverter())
            .build()
        val response = tikXml.read(Buffer().writeUtf8(feed), CityguidePreparatorResponse::class.java)
        val entities = response.entities!!
        with(DB) {
            sectionDao().insertOrUpdate(entities.section)
            itemDao().insertOrUpdate(entities.item)
            attributeDao().insertOrUpdate(entities.attribute)
            dateDao().insertOrUpdate(entities.date)
        }

        // The full section carries its items together with their attributes and dates, which the
        // assertions below walk through.
        val sections = DB.sectionDao().loadFullByQuery(QueryHelper.getSections(1)).now()!!
        assertEquals(listOf("Kultura"), sections.map { it.title })
        val item = sections.single().items.single()
        assertEquals("Koncert na náměstí", item.title)
        assertEquals(listOf(AttributeType.TAG.value to "hudba"), item.attributes.map { it.type to it.value })
        // The expected start is the feed's wall-clock time in Europe/Prague, so the converter must
        // read feed times in that zone. clear() zeroes the milliseconds so that the two Dates
        // compare equal.
        val start = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague")).apply {
            clear()
            set(2030, Calendar.MARCH, 14, 18, 0, 0)
        }.time
        assertEquals(start, item.dates.single().startDate)
        assertEquals("Kultura", DB.sectionDao().loadBriefEventsByUrl().now()?.title)
    }
}
