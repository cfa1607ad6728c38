package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory

/**
 * What the app keeps of the ticketing backend for offline use (getLocalDB): the tickets and their
 * categories, with the category filter the user has set.
 */
@Database(entities = [Ticket::class, TicketCategory::class], version = 1, exportSchema = false)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun ticketDao(): TicketDao
    abstract fun ticketCategoryDao(): TicketCategoryDao
}

private var localDB: Pair<Context, LocalDatabase>? = null

/** The one local database of the running application. */
fun getLocalDB(context: Context): LocalDatabase = synchronized(LocalDatabase::class) {
    val app = context.applicationContext
    localDB?.takeIf { it.first === app }?.second
        ?: Room.databaseBuilder(app, LocalDatabase::class.java, "local.db").build().also { localDB = app to it }
}
