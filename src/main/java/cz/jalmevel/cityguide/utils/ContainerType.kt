package cz.jalmevel.cityguide.utils

import android.graphics.Color

/** A kind of waste container (the words of a MAP_CONTAINER attribute), with its colour on the map pins. */
enum class ContainerType(val key: String, val color: Int) {
    PLAST("plast", Color.parseColor("#FDD835")),
    PAPIR("papir", Color.parseColor("#1E88E5")),
    SKLO("sklo", Color.parseColor("#43A047")),
    BIO("bio", Color.parseColor("#795548")),
    KOVY("kovy", Color.parseColor("#9E9E9E")),
    TEXTIL("textil", Color.parseColor("#8E24AA")),
    OSTATNI("ostatni", Color.parseColor("#424242"));

    companion object {
        /** The type a word names; an unknown word is OSTATNI. */
        fun getTypeByStr(str: String): ContainerType = values().find { it.key.equals(str.trim(), true) } ?: OSTATNI
    }
}
