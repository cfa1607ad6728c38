package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import java.util.UUID

/**
 * A ticket not sent yet, kept in TicketPrefs (as JSON, through TicketConvertor). imagesPath holds
 * the picked images.
 */
data class TicketDraftLocal(
    var id: String = UUID.randomUUID().toString(),
    var title: String? = null,
    var description: String? = null,
    var categoryId: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var address: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var imagesPath: MutableList<Uri> = arrayListOf()
)
