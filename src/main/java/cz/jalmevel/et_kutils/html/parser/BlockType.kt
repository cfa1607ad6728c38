package cz.jalmevel.et_kutils.html.parser

/**
 * Kinds of [Block]. Lists and tables are flat: a start block, their items (cells, each row closed
 * by rowEnd), then an end block.
 */
enum class BlockType {
    paragraph,
    space,
    headers,
    image,
    horizontalLine,
    orderedListStart,
    orderedListEnd,
    unorderedListStart,
    unorderedListEnd,
    listItem,
    tableStart,
    tableEnd,
    tableHeader,
    tableCell,
    rowEnd
}
