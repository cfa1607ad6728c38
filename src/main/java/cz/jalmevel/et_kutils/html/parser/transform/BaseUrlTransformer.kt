/*
 * Makes block links and image sources absolute against a base URL, walking nested blocks
 * recursively. addBaseUrls appends a slash to the base once and passes each url and src to
 * addBaseUrl, which leaves values that already have a scheme unchanged.
 */
package cz.jalmevel.et_kutils.html.parser.transform

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.utils.HtmlParserUtils

class BaseUrlTransformer {
    companion object {
        val protocolPrefix = "^[a-zA-Z0-9]+://"

        fun addBaseUrl(text: String, baseUrl: String): String {
            return if (HtmlParserUtils.getMatches(text, protocolPrefix).isEmpty()) {
                if (text.startsWith("/")) {
                    val origin = Regex("^[a-zA-Z0-9]+://[^/]*").find(baseUrl)?.value
                    (origin ?: baseUrl.trimEnd('/')) + text
                } else {
                    baseUrl + text
                }
            } else {
                text
            }
        }

        fun addBaseUrls(blocks: List<Block>, baseUrl: String): List<Block> {
            val res = ArrayList<Block>()
            val baseUrlSlash = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            for (i in blocks) {
                val url = i.url
                if (url != null) {
                    i.url = addBaseUrl(url, baseUrlSlash)
                }
                val src = i.src
                if (src != null) {
                    i.src = addBaseUrl(src, baseUrlSlash)
                }
                if (i.blocks != null) {
                    // Blocks are changed in place, and the result holds the same instances.
                    i.blocks = addBaseUrls(i.blocks!!, baseUrlSlash)
                }
                res.add(i)
            }
            return res
        }
    }
}
