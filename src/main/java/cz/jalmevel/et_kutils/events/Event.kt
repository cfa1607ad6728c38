/*
 * Holds a serializable event record with location, contact, media and date fields, and checks
 * whether the fields needed for completion are filled.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.ValidatorUtil
import java.io.Serializable
import java.util.Date
import java.util.UUID

data class Event(var title: String? = null,
                 var desc: String = "",
                 var lat: Double? = null,
                 var lng: Double? = null,
                 var category: String? = null,
                 var imagePaths: ArrayList<String> = ArrayList(),
                 var thumbnailPaths: ArrayList<String> = ArrayList(),
                 var id: String = UUID.randomUUID().toString(),
                 var phone: String? = null,
                 var email: String? = null,
                 var url: String? = null,
                 var place: String? = null,
                 var placeNote: String? = null,
                 var hour: String? = null,
                 var dateFrom: Date? = null,
                 var dateTo: Date? = null
) : Serializable {

        /**
         * Returns false at the first missing field: a title or description of only whitespace
         * counts as missing, at least one image path is needed, and the email must pass
         * ValidatorUtil. Phone, url, place, placeNote, hour and thumbnails are optional.
         */
        fun isAllSet(): Boolean {

                if (title == null) return false
                if (title!!.isBlank()) return false;
                if (desc == null) return false
                if (desc!!.isBlank()) return false;
                if (lat == null) return false
                if (lng == null) return false
                if (category == null) return false
                if (imagePaths.isEmpty()) return false
                if (email == null) return false
                if (!ValidatorUtil.isEmailValid(email as String)) return false
                if (dateFrom == null) return false
                if (dateTo == null) return false

                return true
        }
}
