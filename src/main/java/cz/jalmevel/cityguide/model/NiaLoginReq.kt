package cz.jalmevel.cityguide.model

import cz.jalmevel.et_kutils.tickets.Credentials

/** A login to NIA with the registration's one-time password, signed with the device's key. */
class NiaLoginReq(
    val application: NiaApplication,
    val credentials: Credentials,
    val version: String,
    val sessionId: String,
    val signature: String?
)
