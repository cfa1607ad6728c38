package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.model.ItemFull

import kotlin.jvm.internal.Ref

// Tags the properties with the item's guid and stores a point feature at the given coordinates
internal class ContainerFeatureLambda(
        private val jsonObject: JsonObject,
        private val fragment: SectionMapFragment,
        private val item: ItemFull,
        private val feature: Ref.ObjectRef<Feature>
) : (Float, Float) -> Unit {

	/**
	 * jsonObject is changed in place, and a repeated guid key is replaced. Each call overwrites
	 * the feature held by the caller.
	 */
	override fun invoke(longitude: Float, latitude: Float) {
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
        feature.element = Feature.fromGeometry(Point.fromLngLat(longitude.toDouble(), latitude.toDouble()), jsonObject)
	}

}
