package cz.jalmevel.et_kutils.tickets

import cz.jalmevel.et_kutils.defects.DefectRowWidget

/**
 * A row of the ticket list (a sent ticket or a draft; idString is its id): title, subtitle and a
 * thumbnail (the local file first, else the url).
 */
class TicketWidget(idStr: String) : DefectRowWidget(-1, idStr)
