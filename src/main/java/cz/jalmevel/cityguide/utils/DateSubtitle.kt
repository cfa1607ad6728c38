package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.appContext

/** When the item takes place (ItemUtils.getDateSubtitleString of its dates); R.string.unknown_date when none is relevant. */
fun getDateSubtitleString(item: ItemFull): String =
    ItemUtils.getDateSubtitleString(item.dates) ?: appContext.getString(R.string.unknown_date)
