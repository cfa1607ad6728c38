/*
 * Shows one guide section as a list of its items and child sections, rebuilt from the view model's
 * data. The section is read from the fragment arguments; until then it stays the empty default.
 * showData posts the section's guid, and each emission of sections2 builds the list, turns it into
 * widgets and hands them to the adapter. Its own items come first, then one entry per direct child
 * section. A header child also carries its own children and items, one level deep.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

open class ListFragmentSimple : BaseDynamicWidgetFragmentV2() {

    var section = SectionBrief()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Any failure while reading the argument is swallowed, so the default SectionBrief and the
        // current title stay in place.
        try {
            arguments?.getSerializable("BUNDLE_KEY_SECTION")?.let {
                // A serialized value of another type keeps the current section. A section with a
                // null title shows the app name.
                section = (it as? SectionBrief) ?: section
                sectionTitle = section.title ?: getString(R.string.app_name)
            }
        }
        catch (e: Exception) { }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        // SRC_IN tints the spinner in the section colour. Nothing happens if it has no
        // indeterminate drawable.
        pb.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun showData() {
        val secGuid = section.guid
        w.showLoading()

        // The guid is posted before observing, so sections2 emits the children of this section.
        // Every emission rebuilds the whole list from scratch.
        viewModel.section2Guid.postValue(secGuid)
        viewModel.sections2.observe(viewLifecycleOwner, Observer { childSections ->

            val listItems = mutableListOf<ListItem>()

            // pro jistotu, ale tohle by nemelo nastat...
            val currentSection = childSections.firstOrNull { it.guid == secGuid } ?: return@Observer

            // polozky akulumovane v te hlavni sekci
            currentSection.items.forEach {
                // Each item is paired with the section that contains it.
                listItems.add(ListItem(it, currentSection))
            }

            // a vsechny child sections
            childSections
                    .filter { it.sectionSection == secGuid }
                    .forEach { sec ->

                        // pokud je current Header, tak jakoby najedeme o level niz
                        // dal uz by se do vnoreni nemelo chodit
                        val innerItems = if (sec.type == SectionType.HEADER.value) {
                            mutableListOf<ListItem>().apply {
                                childSections
                                        .filter { it.sectionSection == sec.guid }
                                        .forEach {
                                            // A header nested in a header throws
                                            // IllegalStateException in dev or debug builds.
                                            // Otherwise it is silently dropped.
                                            if (it.type == SectionType.HEADER.value) {
                                                if (DevPrefs.isDevOrDebug())
                                                    error("SectionType.HEADER cannot nest another SectionType.HEADER")
                                                return@forEach
                                            }

                                            add(ListItem(it, sec))
                                        }


                                // The header's child sections come before its own items.
                                addAll(sec.items.map { ListItem(it, sec) })
                            }
                        }
                        else null

                        // Non-header children get null inner items and are shown flat.
                        listItems.add(ListItem(sec, innerItems, currentSection))
                    }

            // nahodime na danem widgetu data
            val l = MyDynamicWidgetListModel()

            // The spacer is always first, so the empty check below compares the size with 2.
            l.add(SpaceWidget().apply { heightPx = 8.dp })
            l.addAll(ListItemResolver.resolve(listItems, navigator, activity))

            // krome horni mezery zadne polozky
            if (l.size < 2) {
                val ctx = appContext
                l.add(W.baseTextWidget(ctx.getString(R.string.no_items_there)))
            }

            // With no adapter the data is dropped, but loading is still hidden.
            w.adapter?.updateData(l)
            w.hideLoading()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
