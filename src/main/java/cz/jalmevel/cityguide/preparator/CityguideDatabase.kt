/*
 * Declares the Room database of the imported content: the seven feed tables plus UserMessage, each
 * reached through its DAO. It is at version 1, so a change to any entity's columns needs a raised
 * version, or Room rejects the existing file.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cz.jalmevel.cityguide.TypeConvertors

/**
 * The imported content (App.database, DB).
 */
@Database(
    entities = [Section::class, Control::class, Option::class, Item::class, Attribute::class, Date::class, Contact::class, UserMessage::class],
    version = 1,
    exportSchema = false
)
/**
 * Room needs converters for column types that SQLite lacks, such as java.util.Date and StringPath.
 */
@TypeConverters(TypeConvertors::class)
abstract class CityguideDatabase : RoomDatabase() {
    abstract fun sectionDao(): SectionDao
    abstract fun controlDao(): ControlDao
    abstract fun optionDao(): OptionDao
    abstract fun itemDao(): ItemDao
    abstract fun attributeDao(): AttributeDao
    abstract fun dateDao(): DateDao
    abstract fun contactDao(): ContactDao
    abstract fun userMessageDao(): UserMessageDao
}
