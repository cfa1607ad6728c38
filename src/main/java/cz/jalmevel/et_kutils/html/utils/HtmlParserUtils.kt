/*
 * Regex helpers for parsed text. linkifyPhoneNumbers wraps phone-like sequences in tel: links, and
 * the other helpers compile the pattern on every call and return whole matches, first-match groups
 * or a replaced string.
 */
package cz.jalmevel.et_kutils.html.utils

class HtmlParserUtils {
    companion object {

        /**
         * Matches a +420 or 00420 prefix with at least three digits or spaces after it, or nine or
         * more spaced digits at the start or after whitespace.
         */
        const val phoneRegex =
            "(?:(?:\\+420|00420)\\s*([0-9 ]{3,}))" +
            "|(?:(^|\\s)((?:\\d ?){8,}\\d))"

        /**
         * Will search text for phone numbers and replace them with a link with dial scheme.
         */
        fun linkifyPhoneNumbers(text: String): String {
            var res = text
            for (i in getMatches(text, phoneRegex).distinct()) {
                val number = replaceAllRegex(i, "[^0-9+]", "")
                        .run { if (!startsWith("+") && !startsWith("00")) "+420$this" else this }
                res = res.replace(i, "<a href=\"tel:${number}\">$i</a>")
            }
            return res
        }

        fun replaceAllRegex(text: String, pattern: String, replacement: String): String {
            return Regex(pattern, RegexOption.IGNORE_CASE).replace(text, replacement)
        }

        fun getMatches(text: String, regex: String): List<String> {
            val reg = Regex(regex)
            val matches = reg.findAll(text)
            return matches.map { it.groupValues[0] }.toList()
        }

        fun getCapturedGroups(text: String, regex: String): List<String> {
            val reg = Regex(regex)
            val matches = reg.findAll(text)
            // Index 0 holds the whole match, and an empty list means there was no match.
            val match = matches.firstOrNull() ?: return emptyList()
            return match.groupValues
        }

    }
}
