package cz.jalmevel.cityguide.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable

/**
 * A kind of waste container (the words of a MAP_CONTAINER attribute), with its colour on the map
 * pins; its name, what belongs in it ([text], HTML) and the text colour readable on its colour are
 * shown on the container's detail (ContainnerWidget).
 */
enum class ContainerType(val key: String, val color: Int, @StringRes private val textRes: Int, val textColor: Int = Color.WHITE) {
    PLAST("plast", Color.parseColor("#FDD835"), R.string.container_plast, Color.BLACK),
    PAPÍR("papir", Color.parseColor("#1E88E5"), R.string.container_papir),
    SKLO("sklo", Color.parseColor("#43A047"), R.string.container_sklo),
    BIO("bio", Color.parseColor("#795548"), R.string.container_bio),
    KOVY("kovy", Color.parseColor("#9E9E9E"), R.string.container_kovy, Color.BLACK),
    TEXTIL("textil", Color.parseColor("#8E24AA"), R.string.container_textil),
    OSTATNÍ("ostatni", Color.parseColor("#424242"), R.string.container_ostatni);

    val text: String
        get() = appContext.getString(textRes)

    /** The container's sign in the text colour. */
    val icon: Drawable?
        get() = appContext.getETDrawable(R.drawable.pin_container_final_2, textColor)

    companion object {
        /** The type a word names; an unknown word is OSTATNÍ. */
        fun getTypeByStr(str: String): ContainerType = values().find { it.key.equals(str.trim(), true) } ?: OSTATNÍ
    }
}
