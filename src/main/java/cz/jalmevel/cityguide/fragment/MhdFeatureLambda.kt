package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.preparator.Item

import kotlin.jvm.internal.Ref

// Tags the properties with the item's guid and stores a point feature at the given coordinates
internal class MhdFeatureLambda(
        private val jsonObject: JsonObject,
        private val fragment: SectionMapFragment,
        private val item: Item,
        private val feature: Ref.ObjectRef<Feature>
) : (Float, Float) -> Unit {

	/**
	 * Float coordinates are widened to double, so precision stays at float level. Each call
	 * replaces the held feature.
	 */
	override fun invoke(longitude: Float, latitude: Float) {
		jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
		feature.element = Feature.fromGeometry(Point.fromLngLat(longitude.toDouble(), latitude.toDouble()), jsonObject)
	}

}
