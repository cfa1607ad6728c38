package cz.jalmevel.et_kutils.tickets

/**
 * The settings the server sends with one ticket (TicketRes); the app reads no field of it yet.
 */
class TicketSettings
