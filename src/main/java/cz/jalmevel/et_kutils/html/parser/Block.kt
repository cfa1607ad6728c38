package cz.jalmevel.et_kutils.html.parser

/**
 * One piece of an HTML body as the renderer shows it. [text] holds inline HTML (paragraph,
 * header, list item), [size] the header level, [src]/[width]/[height] an image, [url] a link of
 * the image, [blocks] the content of a table cell (width of a cell is its share in percent).
 */
class Block(
    var type: BlockType? = null,
    var text: String? = null,
    var url: String? = null,
    var src: String? = null,
    var blocks: List<Block>? = null,
    var width: Int? = null,
    var height: Int? = null,
    var size: Int? = null
)
