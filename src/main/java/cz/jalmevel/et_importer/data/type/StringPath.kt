package cz.jalmevel.et_importer.data.type

/**
 * A file path or URL read from the XML; StringPathTypeConverter stores the file it points to.
 */
data class StringPath(val value: String)
