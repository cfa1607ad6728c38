/*
 * Holds a person's identity profile, read from snake_case JSON keys, with every field nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds this adapter at compile time; phoneNumber and placeOfBird are typed Any?, so they
 * accept whatever JSON value arrives, such as a string, number, map or null.
 */
@JsonClass(generateAdapter = true)
data class NiaUser(
    @Json(name = "address")
    var address: Address?,
    @Json(name = "age")
    var age: String?,
    @Json(name = "country_code_of_birth")
    var countryCodeOfBirth: String?,
    @Json(name = "date_of_birth")
    var dateOfBirth: String?,
    @Json(name = "email")
    var email: String?,
    @Json(name = "family_name")
    var familyName: String?,
    @Json(name = "given_name")
    var givenName: String?,
    @Json(name = "id_number")
    var idNumber: String?,
    @Json(name = "id_type")
    var idType: String?,
    @Json(name = "person_identifier")
    var personIdentifier: String?,
    @Json(name = "phone_number")
    var phoneNumber: Any?,
    @Json(name = "place_of_bird")
    var placeOfBird: Any?
)
