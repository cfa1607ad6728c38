/*
 * Shifts a color's lightness by converting Android's HSV to HSL, moving L by a percentage and
 * converting back, and parses hex strings into color integers. The single-argument HSVToColor
 * returns an opaque color.
 */
package cz.jalmevel.et_kutils

import android.graphics.Color
import timber.log.Timber

class ColorsUtils {
    companion object {
        /**
         * amount is in percentage points of lightness, clamped at 0: pure red has L 0.5, so amount
         * 20 gives 0.3.
         */
        fun darken(base: Int, amount:Int): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(base, hsv)
            val hsl = hsv2hsl(hsv)

            hsl[2] -= amount / 100.0f

            if (hsl[2] < 0)
                hsl[2] = 0.0f

            return Color.HSVToColor(hsl2hsv(hsl))
        }

        /**
         * Mirrors darken but raises lightness, clamped at 1.
         */
        fun lighten(base: Int, amount:Int): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(base, hsv)
            val hsl = hsv2hsl(hsv)

            hsl[2] += amount / 100.0f

            if (hsl[2] > 1)
                hsl[2] = 1.0f

            return Color.HSVToColor(hsl2hsv(hsl))
        }

        private fun hsv2hsl(hsv:FloatArray):FloatArray {
            val hue = hsv[0]
            var sat = hsv[1]
            val value = hsv[2]

            // nhue holds twice the HSL lightness, (2 - S) * V; for pure red (S 1, V 1) it is 1,
            // which gives saturation 1 and lightness 0.5.
            val nhue = (2.0f - sat) * value
            sat = sat * value
            sat /= if (nhue < 1.0f) nhue else (2 - nhue)
            if (sat > 1) {
                sat = 1.0f
            }

            val nvalue = nhue / 2.0f

            return floatArrayOf(hue, sat, nvalue)
        }

        private fun hsl2hsv(hsl:FloatArray):FloatArray {
            val hue = hsl[0]
            var sat = hsl[1]
            val light = hsl[2]

            // Scales saturation by lightness's distance from the nearer end: L 0.5 with S 1 gives
            // 0.5, then value 1 and HSV saturation 2*0.5/1 = 1.
            sat *= if (light < 0.5) light else 1 - light

            val nvalue = light + sat

            val nsat = 2 * sat / (light + sat)

            return floatArrayOf(hue, nsat, nvalue)
        }

        fun colorFromRGB(rgb: String?): Int? {
            var tint: Int? = null
            rgb?.let {
                // Input of more than seven digits, with or without a hash, is read as RRGGBBAA and
                // moved to AARRGGBB, e.g. "FF000080" and "#FF000080" become "#80FF0000".
                val digits = rgb.removePrefix("#")
                val hexArgb = "#${if (digits.length > 7) "${digits.takeLast(2)}${digits.dropLast(2)}" else digits}"
                try {
                    tint = Color.parseColor(hexArgb)
                } catch (e: Exception) {
                    // An unparseable string is logged, and null is returned, as it is for null
                    // input.
                    Timber.i(e)
                }
            }
            return tint
        }
    }
}
