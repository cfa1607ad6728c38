package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Entities

/** The item's attributes of the [type]. */
fun ItemFull.extractAttrs(type: AttributeType): List<Attribute> = attributes.filter { it.type == type.value }

/** The attributes of the [type] among the entities of a response (a stop's departures, say). */
fun Entities.extractAttrs(type: AttributeType): List<Attribute> = attribute.orEmpty().filter { it.type == type.value }
