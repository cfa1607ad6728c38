package cz.jalmevel.et_importer.data.model

/**
 * The <commands> element: CommandsTypeAdapter carries out its commands while reading, so nothing
 * is kept.
 */
class Commands
