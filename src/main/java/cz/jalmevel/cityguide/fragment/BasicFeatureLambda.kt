package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.preparator.Item

import kotlin.jvm.internal.Ref

// Tags the properties with the item's guid and stores a point feature at the given coordinates
internal class BasicFeatureLambda(
        private val jsonObject: JsonObject,
        private val fragment: SectionMapFragment,
        private val item: Item,
        private val feature: Ref.ObjectRef<Feature>
) : (Float, Float) -> Unit {

	/**
	 * The holder's element is overwritten on each call, and jsonObject is changed in place, so the
	 * caller reads the last point built.
	 */
	override fun invoke(longitude: Float, latitude: Float) {
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
        feature.element = Feature.fromGeometry(Point.fromLngLat(longitude.toDouble(), latitude.toDouble()), jsonObject)
    }

}
