package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * The content feed: <cityguide><entities>...</entities></cityguide>.
 */
@Xml(name = "cityguide")
class CityguidePreparatorResponse {
    @Element(name = "entities")
    var entities: Entities? = null
}
