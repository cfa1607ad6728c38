/*
 * Turns a sequence of parsed Block items, given directly or as JSON, into a list of dynamic
 * widgets with one or more widgets per block. getWidgets stores the config, link callback and
 * custom renderer in companion state. It then consumes the block list from the front. A list or
 * table start marker pulls in every following block up to its end marker and hands that group to
 * renderList or renderTable; every other block maps to at most one widget. All render functions
 * read the shared blockConfig and onLinkClick, so they use whatever the latest getWidgets call
 * set. An image source is first looked up as a cached file under the app's files directory, named
 * by a hash of the source.
 */
package cz.jalmevel.et_kutils.html.utils

import android.widget.ImageView
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.md5
import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockLabelWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.io.File

/**
 * Has no instance members; everything is reached through the companion object.
 */
class BlockRenderer {
    companion object {
        /**
         * Link handler that getWidgets replaces on every call, including with null. Labels and
         * list items receive it directly, and an image click invokes it with the link and
         * R.color.colorPrimary.
         */
        var onLinkClick: ((uri: String, colorRes: Int?) -> Boolean?)? = null
        /**
         * Optional hook that gets the first chance at each block; a non-null widget from it
         * replaces the built-in rendering of that block.
         */
        var renderCustomWidget: IRederCustomWidget? = null
        /**
         * Styling read by every render function; getWidgets resets it to BlockConfigDefault when
         * no custom config is passed.
         */
        var blockConfig: BlockConfig = BlockConfigDefault
        /**
         * Subfolder of the app's files directory where cached image files are looked up.
         */
        val DEFAULT_SRC_FOLDER = "Caches"


        /**
         * Entry point for JSON input; the string is parsed into a fresh list, so nothing the
         * caller owns is modified.
         */
        fun getWidgetsFromJson(
            blockJson: String,
            renderCustomWidget: IRederCustomWidget? = null,
            onLinkClick: ((uri: String, colorRes: Int?) -> Boolean?)? = null,
            customBlockConfig: BlockConfig? = null
        ): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            return getWidgets(blockJson, null, renderCustomWidget, onLinkClick, customBlockConfig)
        }

        /**
         * Entry point for blocks that are already parsed. The given list is emptied while
         * rendering, so pass a copy if it is needed afterwards.
         */
        fun getWidgetsFromBlocks(
            blocks: ArrayList<Block>,
            renderCustomWidget: IRederCustomWidget? = null,
            onLinkClick: ((uri: String, colorRes: Int?) -> Boolean?)? = null,
            customBlockConfig: BlockConfig? = null
        ): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            return getWidgets(null, blocks, renderCustomWidget, onLinkClick, customBlockConfig)
        }

        /**
         * Exactly one of blockJson or blocks is used, and blocks wins when both are given. Each
         * call overwrites the companion state before rendering, so the render functions below see
         * this call's config and callbacks.
         */
        fun getWidgets(
            blockJson: String?,
            blocks: ArrayList<Block>?,
            renderCustomWidget: IRederCustomWidget? = null,
            onLinkClick: ((uri: String, colorRes: Int?) -> Boolean?)? = null,
            customBlockConfig: BlockConfig? = null
        ): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            // A missing config falls back to the default instead of keeping the config from a
            // previous call.
            this.blockConfig = customBlockConfig ?: BlockConfigDefault
            this.onLinkClick = onLinkClick
            this.renderCustomWidget = renderCustomWidget

            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val listMyData =
                Types.newParameterizedType(List::class.java, Block::class.java)
            // The adapter is built for List of Block, and its result is treated as an ArrayList so
            // that blocks can be removed from the front.
            val jsonAdapter: JsonAdapter<ArrayList<Block>> = moshi.adapter(listMyData)
            val blocks = blocks ?: jsonAdapter.fromJson(blockJson) as ArrayList<Block>
            val widgetList = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            // Empty input yields an empty list with no spacer widgets.
            if (blocks.isEmpty()) return widgetList

            // Blocks are consumed from the front instead of iterated, so that a list or table
            // handler can remove its inner blocks and its end marker before the loop sees them.
            while (blocks.size > 0) {
                val block = blocks.removeAt(0)
                // The let block returns Unit, which is non-null, so the built-in rendering in run
                // only happens when the hook is absent or returns null.
                renderCustomWidget?.renderCustomWidget(block)?.let {
                    widgetList.add(it)
                    return@let
                } ?: run {
                    // Blocks of any other type, including stray end markers, row ends and cells
                    // outside a table, produce no widget and are only logged.
                    when (block.type) {
                        BlockType.horizontalLine -> widgetList.add(renderHorizontalLine())
                        // The start block and every following block up to the matching end marker
                        // become one group, and the end marker itself is discarded. The first end
                        // marker of the same kind closes the group, so a nested list of that kind
                        // ends its outer list early.
                        BlockType.orderedListStart,
                        BlockType.unorderedListStart -> widgetList.addAll(
                            renderList(
                                getBlocksUntil(
                                    block,
                                    blocks,
                                    when (block.type) {
                                        BlockType.unorderedListStart -> BlockType.unorderedListEnd
                                        else -> BlockType.orderedListEnd
                                    }
                                ),
                                block.type == BlockType.orderedListStart
                            )
                        )
                        // The table group holds the start block, then cells and row ends;
                        // renderTable ignores the start block.
                        BlockType.tableStart -> widgetList.addAll(
                            renderTable(getBlocksUntil(block, blocks, BlockType.tableEnd))
                        )
                        BlockType.image -> widgetList.add(renderImage(block))
                        BlockType.paragraph -> widgetList.add(renderParagraph(block))
                        BlockType.space -> widgetList.add(renderSpace(block))
                        BlockType.headers -> widgetList.add(renderHeader(block))
                        else -> println("xxx neznamy block type")
                    }
                }
            }
            return widgetList
        }

        /**
         * Returns firstBlock followed by the blocks removed from listOfBlocks until the first
         * block of type until. That marker is removed but not returned. If no marker exists, all
         * remaining blocks are taken. Example: first = listStart, rest = [item, item, listEnd,
         * paragraph] gives [listStart, item, item] and leaves [paragraph].
         */
        fun getBlocksUntil(
            firstBlock: Block,
            listOfBlocks: ArrayList<Block>,
            until: BlockType
        ): ArrayList<Block> {
            val list = arrayListOf(firstBlock)
            if (listOfBlocks.isEmpty()) return list

            while (listOfBlocks.size > 0) {
                val block = listOfBlocks.removeAt(0)
                if (block.type == until) {
                    return list
                } else {
                    list.add(block)
                }
            }
            return list
        }

        /**
         * Builds a separator as a thin coloured space. It is transparent when no separatorColor is
         * configured.
         */
        fun renderHorizontalLine(): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return SpaceWidget().apply {
                this.setBackgroundColor(
                    blockConfig.separatorColor ?: appContext.getETColor(R.color.transparent)
                )
                this.heightPx = blockConfig.separatorSizePx.toInt()
                this.marginLeftPx = blockConfig.horizontalMarginPx
                this.marginRightPx = blockConfig.horizontalMarginPx
                // Without an explicit separatorPaddingPx, the line is centred inside one space
                // height using integer division. Example: spacePx 16 and separatorSizePx 2 give
                // height 2 with margins of 7 above and below, 16 in total.
                this.marginTopPx = blockConfig.separatorPaddingPx
                        ?: (blockConfig.spacePx - this.heightPx) / 2
                this.marginBottomPx = blockConfig.separatorPaddingPx
                        ?: (blockConfig.spacePx - this.heightPx) / 2
            }
        }

        /**
         * Inside a table the cell supplies the spacing, so all paddings are zero. Elsewhere the
         * image gets the usual side, top and paragraph margins.
         */
        fun renderImage(
            block: Block, isTable: Boolean = false
        ): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockImageWidget().apply {
                this.linkColor = blockConfig.linkColor
                this.textColorRes = blockConfig.textColor
                this.bgColor = blockConfig.backgroundColor
                if (!isTable) {
                    this.paddingLeftPx = blockConfig.horizontalMarginPx
                    this.paddingRightPx = blockConfig.horizontalMarginPx
                    this.paddingBottomPx = blockConfig.paragraphMarginPx
                    this.paddingTopPx = blockConfig.topMarginPx
                } else {
                    this.paddingLeftPx = 0
                    this.paddingRightPx = 0
                    this.paddingBottomPx = 0
                    this.paddingTopPx = 0
                }
                // Block width and height are passed together to lets, which calls setImageSize
                // with them.
                lets(block.width, block.height) { width, height ->
                    this.setImageSize(width, height)
                }
                this.scaleType = ImageView.ScaleType.FIT_CENTER
                // When a cached file for the source exists locally, its path is used; otherwise
                // the source string itself is used.
                block.src?.also {
                    url = getLocalFileFromPath(it)?.path ?: it
                }
                // Only images with a link are clickable. The callback is read from the companion
                // when the click happens, not when the widget is built.
                block.url?.also { link ->
                    this.setOnClickListener {
                        BlockRenderer.onLinkClick?.invoke(link, R.color.colorPrimary)
                    }
                }
            }
        }

        /**
         * The block is accepted only so that this function matches the other per-block renderers;
         * the height always comes from spacePx.
         */
        fun renderSpace(
            @Suppress("UNUSED_PARAMETER") block: Block? = null
        ): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return SpaceWidget().apply {
                this.heightPx = blockConfig.spacePx
            }
        }

        /**
         * Styled like a paragraph but with the header colour, header font, and the paragraph
         * margin below instead of the paragraph's own top and bottom paddings.
         */
        fun renderHeader(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                this.linkColor = blockConfig.linkColor
                this.textColor = blockConfig.headerColor
                this.backgroundColor = blockConfig.backgroundColor
                this.paddingLeftPx = blockConfig.horizontalMarginPx
                this.paddingRightPx = blockConfig.horizontalMarginPx
                this.paddingBottomPx = blockConfig.paragraphMarginPx
                this.paddingTopPx = blockConfig.topMarginPx
                this.onLinkClick = BlockRenderer.onLinkClick
                blockConfig.headerFont?.also {
                    this.fontRes = it
                }
                // A missing header level falls back to 6 before it is mapped through
                // headerFontSize and converted with dp.
                this.textSizePx = blockConfig.headerFontSize(block.size ?: 6).dp
                this.text = block.text ?: ""
            }
        }

        /**
         * Missing text renders as an empty label rather than being skipped.
         */
        fun renderParagraph(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                this.linkColor = blockConfig.linkColor
                this.textColor = blockConfig.textColor
                this.linespacingMultiplier = blockConfig.lineSpacing
                this.backgroundColor = blockConfig.backgroundColor
                this.paddingLeftPx = blockConfig.horizontalMarginPx
                this.paddingRightPx = blockConfig.horizontalMarginPx
                this.paddingBottomPx = blockConfig.paragraphBottomPx
                this.paddingTopPx = blockConfig.paragraphTopPx
                this.onLinkClick = BlockRenderer.onLinkClick
                blockConfig.regularFont?.also {
                    this.fontRes = it
                }
                this.text = block.text ?: ""
            }
        }

        /**
         * Groups header and cell blocks into rows at each row end, then builds one table widget
         * followed by a space widget. When no complete row exists, the result is empty and no
         * spacer is added.
         */
        fun renderTable(
            blocks: ArrayList<Block>?
        ): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val widgetList = ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
            var row = ArrayList<Block>()
            val rows = ArrayList<ArrayList<Block>>()

            // A row end with no pending cells is ignored, and cells after the last row end never
            // form a row, so they are dropped.
            blocks?.forEach {
                when {
                    it.type == BlockType.tableHeader || it.type == BlockType.tableCell -> row.add(it)
                    it.type == BlockType.rowEnd && row.size > 0 -> {
                        rows.add(row)
                        row = ArrayList()

                    }
                }
            }

            // The column count is the length of the longest row.
            rows.map { it.size }.maxOrNull()?.also { colums ->
                val weights = IntArray(colums)

                // Every row writes its cell widths into the weights by column, so the last row
                // that reaches a column decides that column's weight, with -1 meaning no width.
                // Example: rows [30, 70] then [none, none] give [-1, -1].
                rows.forEach {
                    for (i in it.indices) {
                        val cell = it[i]
                        val width = cell.width

                        if (width != null) {
                            weights[i] = width
                        } else {
                            weights[i] = -1
                        }
                    }
                }
                // Each row becomes a list of cells, and each cell is a list of widgets.
                // getTableColumnWidgets empties the row lists, so the weights must be computed
                // before this step.
                val grid = ArrayList<ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>()
                rows.forEach {
                    val column = getTableColumnWidgets(it)
                    grid.add(column)

                    for (cell in it) {
                    }
                }

                widgetList.add(
                    BlockTableWidget().apply {
                        this.gridArray = grid

                        // Weights are passed only if at least one column has an explicit width;
                        // otherwise the table widget keeps its own default weights.
                        if (weights.any { it != -1 })
                            this.weights = weights
                    }.also {
                        it.backgroundColor = blockConfig.backgroundColor
                        it.paddingLeftPx = blockConfig.horizontalMarginPx
                        it.paddingRightPx = blockConfig.horizontalMarginPx
                        it.paddingTopPx = blockConfig.topMarginPx
                        // The table uses topMarginPx for both its top and bottom padding.
                        it.paddingBottomPx = blockConfig.topMarginPx

                    }
                )

                // A fixed spacer follows each rendered table.
                widgetList.add(renderSpace())
            }
            return widgetList
        }

        /**
         * Consumes the row's cell blocks from the front and returns one widget list per cell,
         * built from that cell's child blocks.
         */
        fun getTableColumnWidgets(
            blocks: ArrayList<Block>
        ): ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>> {
            val res = ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>()
            while (blocks.size > 0) {
                val block = blocks.removeAt(0)
                res.add(ArrayList())
                // A list in the cell takes its items from the cell's own blocks, which are then
                // skipped here.
                val cellBlocks = ArrayList(block.blocks.orEmpty())
                // The original children are iterated while cellBlocks tracks what is still
                // unrendered. A child that a list already consumed is not found in the copy, and
                // the failed removal skips it.
                block.blocks?.forEach { block ->
                    if (!cellBlocks.remove(block)) return@forEach
                    // The custom table hook takes precedence. The return leaves only this child's
                    // lambda call, so the loop goes on with the next child.
                    renderCustomWidget?.renderCustomTableWidget(block)?.also {
                        res.last().add(it)
                        return@forEach
                    }

                    // Same dispatch as getWidgets, except that images, paragraphs and headers lose
                    // their outer paddings so that they sit flush inside the cell.
                    when (block.type) {
                        BlockType.horizontalLine -> res.last().add(renderHorizontalLine())
                        BlockType.orderedListStart,
                        BlockType.unorderedListStart -> res.last().addAll(
                            renderList(
                                getBlocksUntil(
                                    block,
                                    cellBlocks,
                                    when (block.type) {
                                        BlockType.unorderedListStart -> BlockType.unorderedListEnd
                                        else -> BlockType.orderedListEnd
                                    }
                                ),
                                block.type == BlockType.orderedListStart
                            )
                        )
                        BlockType.image -> res.last().add(renderImage(block, isTable = true))
                        BlockType.paragraph -> res.last().add(
                            renderParagraph(block).apply {
                                paddingBottomPx = 0
                                paddingTopPx = 0
                                paddingRightPx = 0
                                paddingLeftPx = 0
                            }
                        )
                        BlockType.space -> res.last().add(renderSpace(block))
                        BlockType.headers -> res.last().add(
                            renderHeader(block).apply {
                                paddingBottomPx = 0
                                paddingTopPx = 0
                                paddingRightPx = 0
                                paddingLeftPx = 0
                            }
                        )
                        else -> println("xxx neznamy block type")
                    }
                }
            }
            return res
        }


        /**
         * Renders one item widget per listItem block and skips every other block, then always
         * appends a space widget, even when there are no items.
         */
        fun renderList(
            blocks: List<Block>?,
            isOrdered: Boolean
        ): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val widgetList = ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
            // The index counts every block in the group, including the start block at position 0.
            // So [start, item, item] gives the numbers 1 and 2, and any non-item block between
            // items also advances the number.
            blocks?.forEachIndexed { i, block ->
                if (block.type == BlockType.listItem) {
                    widgetList.add(
                        BlockListItemWidget().apply {
                            this.paddingLeftPx = blockConfig.listLeftMarginPx
                            this.paddingRightPx = blockConfig.horizontalMarginPx
                            this.paddingBottomPx = 0
                            this.paddingTopPx = blockConfig.topMarginPx
                            this.linespacingMultiplier = blockConfig.lineSpacing
                            this.backgroundColor = blockConfig.backgroundColor
                            this.textColor = blockConfig.textColor
                            this.linkColor = blockConfig.linkColor
                            this.text = block.text ?: ""

                            this.fontRes = blockConfig.regularFont

                            this.prefixColor =
                                if (isOrdered) blockConfig.textColor else blockConfig.linkColor
                            // Ordered items get a number with a dot in the text colour and the
                            // regular font; unordered items get a bullet in the link colour and
                            // the bullet font.
                            this.prefixText = if (isOrdered) "$i. " else "●"
                            this.prefixFontRes =
                                if (isOrdered) blockConfig.regularFont else blockConfig.listBulletFont
                        }
                    )
                }
            }

            widgetList.add(
                SpaceWidget().apply {
                    this.heightPx = blockConfig.spacePx
                }
            )
            return widgetList
        }


        /* *********************************************
         *
         *   cached file functions
         *
         */

        fun getLocalFileFromPath(
            filename: String,
            srcFolder: String = DEFAULT_SRC_FOLDER
        ): File? {
            // Maps the source to its hashed cache name inside filesDir/srcFolder, and returns the
            // file only when it already exists.
            return getFileUriFromStorage(
                getLocalFilename(filename),
                appContext.filesDir.absolutePath + "/" + srcFolder
            )
        }

        /**
         * The extension is whatever follows the last dot in the whole string.
         */
        private fun getLocalFilename(url: String) =
            url.md5() + ".${url.split(".").lastOrNull() ?: "unknown"}".let {
                // An extension with its dot of under five characters is kept, and a longer one is
                // dropped. Example: "pic.png" gives the hash plus ".png", while "pic.jpeg" gives
                // only the hash.
                if (it.length < 5) it else ""
            }

        /**
         * Like getLocalFileFromPath, but the filename is used as given, without hashing.
         */
        private fun getFileUriFromInternalStorage(
            filename: String,
            srcFolder: String = DEFAULT_SRC_FOLDER
        ): File? {
            return getFileUriFromStorage(
                filename,
                appContext.filesDir.absolutePath + "/" + srcFolder
            )
        }

        /**
         * Returns the file when it exists. When it does not exist, or when building or checking it
         * throws, the result is null.
         */
        private fun getFileUriFromStorage(fileName: String, srcFolder: String): File? {
            try {
                val file = File(srcFolder, fileName)
                if (file.exists()) {
                    return file
                }
            } catch (ex: Exception) {
                //this is handled by the return below
            }
            return null
        }

    }
}
