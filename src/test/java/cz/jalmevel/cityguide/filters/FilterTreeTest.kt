/*
 * Builds filter trees from a control's options and checks which items they let through, using TAG
 * attributes as the items' values. The first two tests select values with updateFromValuesSet and
 * filter items with shouldShowItem. In the first, a tree of plain options shows an item when any
 * of its tags is selected. In the second, FIRST_LEVEL_FILTER_AND groups make the tree require a
 * match in every group. The third test checks how FilterParser nests the options into levels and
 * types.
 */
package cz.jalmevel.cityguide.filters

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Option
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTreeTest {
    @get:Rule
    val instantTasks = InstantTaskExecutorRule()

    /**
     * Options get guids 1, 2, 3… in the order they are passed, with the OptionType's value as the
     * type.
     */
    private fun control(vararg options: Pair<OptionType, String>) = ControlFull().apply {
        this.options = options.mapIndexed { i, (type, value) -> Option(guid = i + 1L, type = type.value, value = value) }
    }

    /**
     * Each tag becomes an attribute of type TAG, so the tree matches items on these values.
     */
    private fun item(title: String, vararg tags: String) = ItemFull().apply {
        this.title = title
        attributes = tags.map { Attribute().apply { type = AttributeType.TAG.value; value = it } }
    }

    /**
     * Returns the titles of the items the tree shows, in the order they were passed.
     */
    private fun shown(tree: FilterTree, vararg items: ItemFull) = items.filter { tree.shouldShowItem(it) }.map { it.title }

    @Test
    fun orTreeShowsItemsWithAnySelectedTag() {
        val tree = FilterTree(control(OptionType.SECOND_LEVEL_FILTER to "Památka", OptionType.SECOND_LEVEL_FILTER to "kostel",
                OptionType.SECOND_LEVEL_FILTER to "příroda"), FilterTreeSettings())
        // The selected values are lower case while the option is "Památka" and Hrad's tag is
        // "PAMÁTKA": Hrad is still shown, so matching ignores case. Kostel's tag is not selected,
        // and Úřad has no tags.
        tree.updateFromValuesSet(setOf("památka", "příroda"))

        assertEquals(listOf("Hrad", "Lom"),
                shown(tree, item("Hrad", "PAMÁTKA"), item("Kostel", "kostel"), item("Lom", "příroda"), item("Úřad")))
    }

    @Test
    fun andTreeShowsOnlyItemsMatchingEveryGroup() {
        val tree = FilterTree(control(OptionType.FIRST_LEVEL_FILTER_AND to "Druh", OptionType.SECOND_LEVEL_FILTER to "hrad",
                OptionType.SECOND_LEVEL_FILTER to "kostel", OptionType.FIRST_LEVEL_FILTER_AND to "Vstup",
                OptionType.SECOND_LEVEL_FILTER to "zdarma"), FilterTreeSettings())
        // One value is chosen from each AND group: "hrad" from Druh and "zdarma" from Vstup.
        tree.updateFromValuesSet(setOf("hrad", "zdarma"))

        // Hrad lacks "zdarma" and Kostel zdarma lacks "hrad", so only the item with both passes.
        assertEquals(listOf("Hrad zdarma"),
                shown(tree, item("Hrad zdarma", "hrad", "zdarma"), item("Hrad", "hrad"), item("Kostel zdarma", "kostel", "zdarma")))
    }

    @Test
    fun optionsOfAControlBecomeTheLevels() {
        // The options are handed over last first, yet the expected roots and children below keep
        // the control's order.
        val roots = FilterParser.parse(control(OptionType.FIRST_LEVEL_FILTER to "Kategorie", OptionType.SECOND_LEVEL_FILTER to "Stavby",
                OptionType.THIRD_LEVEL_FILTER to "hrad", OptionType.THIRD_LEVEL_FILTER to "kostel",
                OptionType.SECOND_LEVEL_FILTER to "příroda", OptionType.FIRST_LEVEL_FILTER_AND to "Vstup",
                OptionType.SECOND_LEVEL_FILTER to "zdarma").options.reversed())

        // Writes a filter as text/level/type followed by its children in brackets, so one string
        // covers the whole subtree.
        fun Filter.describe(): String = "$text/$level/$type" + children.joinToString(",", "[", "]") { it.describe() }
        // Children take their root's type: zdarma under the AND group Vstup is AND, while
        // everything under Kategorie is OR.
        assertEquals(listOf(
                "Kategorie/FIRST/OR[Stavby/SECOND/OR[hrad/THIRD/OR[],kostel/THIRD/OR[]],příroda/SECOND/OR[]]",
                "Vstup/FIRST/AND[zdarma/SECOND/AND[]]"), roots.map { it.describe() })
    }
}
