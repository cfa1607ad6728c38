/*
 * Converts an HTML body fragment into a flat list of Blocks, and can serialize that list as JSON.
 * parse lets jsoup build the body, then parseNodes walks its child nodes. Text and inline tags
 * without images collect into one paragraph buffer. Every other element flushes that buffer and is
 * dispatched by tag in parseElement. parseElement recurses into parseNodes for unknown tags and
 * for table cells, so nested content comes out flattened in document order.
 */
package cz.jalmevel.et_kutils.html.parser

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * Turns an HTML body into the list of [Block]s that BlockRenderer renders, as JSON.
 */
class HTMLParser {

    /**
     * Elements with these tags stay inside the paragraph text as raw HTML, unless they contain an
     * image.
     */
    private val inlineTags = setOf(
        "a", "b", "strong", "i", "em", "u", "s", "strike", "span", "font", "small", "big", "sub", "sup",
        "code", "abbr", "cite", "q", "mark", "del", "ins", "tt"
    )

    fun parseToString(html: String): String {
        // List<Block> is built as a parameterized Type because the element type is erased at
        // runtime, and the adapter needs it to serialize each element as a Block.
        val type = Types.newParameterizedType(List::class.java, Block::class.java)
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<Block>>(type)
        return adapter.toJson(parse(html))
    }

    fun parse(html: String): List<Block> = parseNodes(Jsoup.parseBodyFragment(html).body().childNodes())

    /**
     * Consecutive inline content becomes one paragraph, emitted when a block element or the end of
     * the list interrupts it. For example, 'Hi <b>x</b><h2>T</h2>' gives paragraph 'Hi <b>x</b>'
     * and then a header of size 2 with text 'T'.
     */
    private fun parseNodes(nodes: List<Node>): List<Block> {
        val blocks = ArrayList<Block>()
        val inline = StringBuilder()

        // Whitespace-only runs are dropped, so line breaks between block tags yield no empty
        // paragraphs; the buffer is cleared in either case.
        fun flushInline() {
            val text = inline.toString().trim()
            if (text.isNotEmpty()) blocks.add(Block(BlockType.paragraph, text = text))
            inline.setLength(0)
        }

        for (node in nodes) {
            when {
                // outerHtml keeps the text escaped, so the buffer remains HTML.
                node is TextNode -> inline.append(node.outerHtml())
                // Comments and other non-element nodes are skipped.
                node !is Element -> Unit
                // An inline tag that wraps an image is treated as a block, so the image becomes
                // its own image Block.
                node.tagName() in inlineTags && node.select("img").isEmpty() -> inline.append(node.outerHtml())
                else -> {
                    flushInline()
                    blocks.addAll(parseElement(node))
                }
            }
        }
        // Emits inline content that follows the last block element.
        flushInline()
        return blocks
    }

    /**
     * The header level comes from the tag name, e.g. "h3".substring(1) gives 3.
     */
    private fun parseElement(element: Element): List<Block> = when (val tag = element.tagName()) {
        "h1", "h2", "h3", "h4", "h5", "h6" ->
            listOf(Block(BlockType.headers, text = element.html().trim(), size = tag.substring(1).toInt()))
        "p" -> {
            // Images are turned into Blocks before they are removed, so image() can still find the
            // enclosing link through closest("a").
            val images = element.select("img").map { image(it) }
            // Removing the images changes the parsed document, so the html() below holds only the
            // text, and the images follow the paragraph.
            element.select("img").forEach { it.remove() }
            val text = element.html().trim()
            (if (text.isNotEmpty()) listOf(Block(BlockType.paragraph, text = text)) else emptyList()) + images
        }
        "br" -> listOf(Block(BlockType.space))
        "hr" -> listOf(Block(BlockType.horizontalLine))
        "img" -> listOf(image(element))
        "a" -> element.select("img").map { image(it) }
        "ul", "ol" -> {
            // Only direct li children become items, each keeping its inner HTML, so a nested list
            // stays inside its item's text.
            val ordered = tag == "ol"
            listOf(Block(if (ordered) BlockType.orderedListStart else BlockType.unorderedListStart)) +
                element.children().toList().filter { it.tagName() == "li" }.map { Block(BlockType.listItem, text = it.html().trim()) } +
                Block(if (ordered) BlockType.orderedListEnd else BlockType.unorderedListEnd)
        }
        "table" -> table(element)
        else -> parseNodes(element.childNodes())
    }

    /**
     * An image, with the link around it and its size from the width/height attributes.
     */
    private fun image(img: Element): Block = Block(
        BlockType.image,
        src = img.attr("src").ifEmpty { null },
        url = img.closest("a")?.attr("href")?.ifEmpty { null },
        width = img.attr("width").toIntOrNull(),
        height = img.attr("height").toIntOrNull()
    )

    /**
     * Cell width drops a trailing % sign, so "50%" gives 50 and "120" gives 120; an absent or
     * non-numeric value such as "120px" gives null.
     */
    private fun table(table: Element): List<Block> {
        val blocks = arrayListOf(Block(BlockType.tableStart))
        // The closest check keeps rows of nested tables out of this table; those tables are
        // reached through the cell's parseNodes, which sends them back here.
        table.select("tr").toList().filter { it.closest("table") == table }.forEach { row ->
            row.children().toList().filter { it.tagName() == "th" || it.tagName() == "td" }.forEach { cell ->
                blocks.add(
                    Block(
                        if (cell.tagName() == "th") BlockType.tableHeader else BlockType.tableCell,
                        blocks = parseNodes(cell.childNodes()),
                        width = cell.attr("width").removeSuffix("%").toIntOrNull()
                    )
                )
            }
            // Each row, even one without cells, ends with rowEnd.
            blocks.add(Block(BlockType.rowEnd))
        }
        // The closing marker pairs with tableStart, so a renderer can tell where the table's flat
        // run of cells ends.
        blocks.add(Block(BlockType.tableEnd))
        return blocks
    }
}
