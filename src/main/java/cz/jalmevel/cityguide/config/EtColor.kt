package cz.jalmevel.cityguide.config

import android.graphics.Color

/** A colour the server or config gives as an RGB hex string ("2E7D32" or "#2E7D32"). */
class EtColor(val color: Int) {
    companion object {
        fun fromRgb(rgb: String) = EtColor(Color.parseColor(if (rgb.startsWith("#")) rgb else "#$rgb"))
    }
}
