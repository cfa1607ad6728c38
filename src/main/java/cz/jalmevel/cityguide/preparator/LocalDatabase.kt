package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory

/**
 * The app's own data beside the imported content (getLocalDB): the surveys as last listed, and what the
 * app keeps of the ticketing backend for offline use: the tickets and their categories, with the
 * category filter the user has set.
 */
@Database(entities = [Survey2::class, Ticket::class, TicketCategory::class], version = 1, exportSchema = false)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun survey2Dao(): Survey2Dao
    abstract fun ticketDao(): TicketDao
    abstract fun ticketCategoryDao(): TicketCategoryDao
}

/** The database of the running application (a new one for another application, as in tests). */
private var localDB: Pair<Context, LocalDatabase>? = null

fun getLocalDB(ctx: Context): LocalDatabase = synchronized(LocalDatabase::class.java) {
    val app = ctx.applicationContext
    localDB?.takeIf { it.first === app }?.second
        ?: Room.databaseBuilder(app, LocalDatabase::class.java, "local.db").build().also { localDB = app to it }
}
