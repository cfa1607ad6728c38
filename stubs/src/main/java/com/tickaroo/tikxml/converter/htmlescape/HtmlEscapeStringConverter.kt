/*
 * Stand-in for tikxml's converter-htmlescape (com.tickaroo.tikxml.converter.htmlescape, not
 * served by the registry), over unbescape: strings read from the XML have HTML entities unescaped.
 */
package com.tickaroo.tikxml.converter.htmlescape

import com.tickaroo.tikxml.TypeConverter
import org.unbescape.html.HtmlEscape

class HtmlEscapeStringConverter : TypeConverter<String> {

    override fun read(value: String?): String? = HtmlEscape.unescapeHtml(value)

    override fun write(value: String?): String? = HtmlEscape.escapeHtml5(value)
}
