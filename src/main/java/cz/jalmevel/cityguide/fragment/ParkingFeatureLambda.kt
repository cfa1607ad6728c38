package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.model.ItemFull

import kotlin.jvm.internal.Ref

// Tags the properties with the item's guid and stores a point feature at the given coordinates
internal class ParkingFeatureLambda(
		private val jsonObject: JsonObject,
		private val fragment: SectionMapFragment,
		private val item: ItemFull,
		private val feature: Ref.ObjectRef<Feature>
) : (Float, Float) -> Unit {

	/**
	 * The shared jsonObject gains the guid property. The holder then keeps only the feature from
	 * the latest coordinates.
	 */
	override fun invoke(longitude: Float, latitude: Float) {
		jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
		feature.element = Feature.fromGeometry(Point.fromLngLat(longitude.toDouble(), latitude.toDouble()), jsonObject)
	}

}
