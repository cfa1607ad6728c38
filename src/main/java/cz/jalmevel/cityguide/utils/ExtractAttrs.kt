package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute

/** The item's attributes of the [type]. */
fun ItemFull.extractAttrs(type: AttributeType): List<Attribute> = attributes.filter { it.type == type.value }
