package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * The content feed, e.g.
 * <cityguide><entities>
 *   <section guid="1" type="4" sortIndex="1"><title>..</title><color>RRGGBB</color><url>..</url></section>
 *   <control guid="5" controlSection="1" type="5"><value>..</value></control>  <option guid="6" optionControl="5" type="2"><value>..</value></option>
 *   <item guid="10" itemSection="1" type="1" releaseDate="14.03.2030 18:00:00" latitude=".." longitude=".."><title>..</title><text>..</text></item>
 *   <attribute guid="100" attributeItem="10" type="22"><value>..</value><url>..</url></attribute>
 *   <date guid="1000" dateItem="10" startDate=".." endDate=".."/>  <contact guid="2000" contactItem="10" type="1"><value>..</value></contact>
 * </entities></cityguide>
 * Numbers and dates ("dd.MM.yyyy HH:mm:ss", Prague time) are XML attributes (left out when there is none,
 * e.g. sectionSection of a root section), texts are child elements.
 */
@Xml(name = "cityguide")
class CityguidePreparatorResponse {
    @Element(name = "entities")
    var entities: Entities? = null
}
