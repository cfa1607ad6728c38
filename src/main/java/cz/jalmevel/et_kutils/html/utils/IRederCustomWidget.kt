package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Lets the app render a block its own way (in the page, or inside a table cell); null leaves the
 * block to BlockRenderer.
 */
interface IRederCustomWidget {
    fun renderCustomWidget(b: Block): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>?
    fun renderCustomTableWidget(b: Block): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>?
}
