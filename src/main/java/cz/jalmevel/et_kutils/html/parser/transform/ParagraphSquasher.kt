package cz.jalmevel.et_kutils.html.parser.transform

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType

/**
 * Squashes paragraphs following each other, which can be used to represent multiple lines of text,
 * to one bigger paragraph joined with <br> tags.
 */
class ParagraphSquasher {
    companion object {

        fun squashParagraphs(blocks: List<Block>): List<Block> {
            val res = ArrayList<Block>()
            var prev: Block? = null
            for (i in blocks) {
                val t = i.type
                // save first paragraph as previous one;
                if (t == BlockType.paragraph && prev == null) {
                    prev = i
                    continue
                }
                // when next paragraph or space arrives, squash them into the previous one;
                if ((t == BlockType.paragraph || t == BlockType.space) && prev?.text != null) {
                    val prevText = prev.text
                    // A null text still adds a break: "a", "b", space becomes "a<br>b<br>".
                    val thisText = i.text ?: ""
                    prev.text = prevText + "<br>" + thisText
                    continue
                }
                // when any different block arrives, dump previous paragraph (if any);
                if (prev != null) {
                    if (prev.blocks != null) {
                        // Only the held paragraph's children are squashed recursively; children of
                        // other block types pass through untouched.
                        prev.blocks = squashParagraphs(prev.blocks!!)
                    }
                    res.add(prev)
                    prev = null
                }
                res.add(i)
            }
            // Flushes a paragraph still held when the list ends.
            if (prev != null) {
                if (prev.blocks != null) {
                    prev.blocks = squashParagraphs(prev.blocks!!)
                }
                res.add(prev)
            }
            return res
        }
    }
}
