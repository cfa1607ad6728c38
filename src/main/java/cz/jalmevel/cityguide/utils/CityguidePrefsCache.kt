/*
 * Caches section read dates from CityguidePrefs in a process-wide map. setSectionReadNow stores
 * the current time in prefs, then refreshes the map from them.
 */
package cz.jalmevel.cityguide.utils

import java.util.Date

class CityguidePrefsCache {
    companion object {
        private val readMap: MutableMap<Long, Date?> = mutableMapOf()

        fun sectionReadAt(sectionGuid: Long): Date? {
            // A cached null counts as missing for ?:, so prefs are queried again.
            val d = readMap[sectionGuid] ?: CityguidePrefs.getItemCountShowDate(sectionGuid).also {
                readMap[sectionGuid] = it
            }
            println("XXXXX date readMap: ${readMap[sectionGuid]} CityguidePrefs: ${CityguidePrefs.getItemCountShowDate(sectionGuid)}")
            return d

        }

        fun setSectionReadNow(sectionGuid: Long) {
            CityguidePrefs.setItemCountShowDate(sectionGuid)
            readMap[sectionGuid] = CityguidePrefs.getItemCountShowDate(sectionGuid)
        }
    }
}
