/*
 * Builds and registers geofences for items that carry a geofencing-notification attribute.
 * planGeofencingNotification collects item ids from those attributes and loads the full items. It
 * turns each item into a Geofence through getGeofence, then passes the list to a GeofencingClient
 * using getGeofencingRequest and getGeofenceIntent. getGeofence yields null when parsing or
 * building fails, so a bad item is dropped without stopping the batch.
 */
package cz.jalmevel.cityguide.utils

import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.DebugLogManager
import cz.jalmevel.cityguide.GeofenceBroadcastReceiver
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

class GeofencingUtils {
    companion object {

        fun planGeofencingNotification() {
            DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "planGeofencingNotification().")
            // runBlocking holds the calling thread until the database reads and the addGeofences
            // call are issued; the listeners fire later, once the task completes.
            runBlocking {
                withContext(Dispatchers.IO) {
                    with(DB) {
                        val attributes = attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value)
                        val listGuids = arrayListOf<Long>()
                        // Attributes whose attributeItem is null are skipped, so only linked items
                        // are loaded.
                        attributes.forEach {
                            it.attributeItem?.let {
                                listGuids.add(it)
                            }
                        }

                        val items = itemDao().getListFull(listGuids)
                        val geofences = arrayListOf<Geofence>()
                        items.forEach {
                            val geofence = getGeofence(it)
                            geofence?.let {
                                geofences.add(it)
                            }
                        }
                        val geofencingClient = GeofencingClient(appContext)

                        // With no valid geofences the client is never called, so no empty request
                        // is sent.
                        if(geofences.isNotEmpty()) {
                            geofencingClient.addGeofences(getGeofencingRequest(geofences), getGeofenceIntent())
                                ?.apply {
                                    addOnSuccessListener {
                                        DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "${geofences.size} geofences sucessfully registered.")
                                    }
                                    addOnFailureListener {
                                        DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "${geofences.size} geofences failed to register.")
                                        it.message?.let {
                                            DebugLogManager.log(DebugLogManager.Type.GEOFENCE, it)
                                        }
                                    }
                                }

                        }
                    }
                }
            }
        }

        fun getGeofence(item: ItemFull): Geofence? {
            var geofence: Geofence? = null
            // Only the first matching attribute of an item is read; any later ones are ignored.
            val attr = item.attributes.firstOrNull { it.type == AttributeType.GEOFEONCING_NOTIFICATION.value }

            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val jsonAdapter = moshi.adapter(GeofenceNotif::class.java)

            attr?.value?.let { value ->
                val json = try {
                    jsonAdapter.fromJson(value)
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
                // center holds latitude at index 0 and longitude at index 1, and a center with
                // fewer than two entries gives null here; for example, center [50.08, 14.42] with
                // radius 150 becomes a 150 m circle around that point.
                lets(json?.center?.getOrNull(0),json?.center?.getOrNull(1),json?.radius,json?.minDelay) { lnt, lon, rad, minDelay ->
                    try {
                        // The request id is the item guid as text, which lets the receiver tell
                        // which item was entered; the geofence never expires and reports only
                        // entering.
                        geofence = Geofence.Builder()
                            .setRequestId(item.guid.toString())
                            .setCircularRegion(lnt, lon, rad.toFloat())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .build()
                    } catch (e: Exception) {
                        // A builder error is logged and leaves geofence null, so only this item is
                        // skipped.
                        Timber.e(e)
                    }
                }
            }
            return geofence
        }


        fun getGeofencingRequest(list: ArrayList<Geofence>): GeofencingRequest {
            return GeofencingRequest.Builder().apply {
                // INITIAL_TRIGGER_ENTER makes a device that is already inside a region fire an
                // enter event right after registration.
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                addGeofences(list)
            }.build()
        }


        fun getGeofenceIntent(): PendingIntent {
            val intent = Intent(appContext, GeofenceBroadcastReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call,
            // so repeated registrations share one broadcast target.
            return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
