/*
 * Shows a list of map items handed to the fragment through its arguments, as rows that each open a
 * detail screen. newInstance stores the items in a Bundle under MAPBOX_MAP_ITEMS. showData reads
 * them back and turns each into an ItemFull, with attributes parsed from JSON and contacts built
 * from the email, phone and web fields. It then adds a row per item to the shared model, with
 * separators between rows, and hands the model to the adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MapAttributes
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.android.parcel.Parcelize
import java.lang.reflect.Type

class MapBoxMapInfoFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        const val MAPBOX_MAP_ITEMS = "MAPBOX_MAP_ITEMS"

        /**
         * A null list is stored as is, and showData then pushes an empty model.
         */
        fun newInstance(items : ArrayList<MapBoxMapItem>? = null) : MapBoxMapInfoFragment {
            val f = MapBoxMapInfoFragment()

            val b = Bundle()
            b.putParcelableArrayList(MAPBOX_MAP_ITEMS, items)

            f.arguments = b

            return f
        }
    }

    /**
     * Reused by every showData call and cleared at its start, so repeated calls don't duplicate
     * rows.
     */
    val model = MyDynamicWidgetListModel()

    override fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun showData() {
        
        // Null when no list was stored, in which case the loop is skipped.
        val list : ArrayList<MapBoxMapItem>? = arguments?.getParcelableArrayList(MAPBOX_MAP_ITEMS)
        model.clear()
        list?.forEachIndexed { i, item ->

            val ip = ItemFull().apply {
                guid = 0L
                title = item.ettitle
                text = item.ettext
                time = item.time
                place = item.address

                // The parameterized type lets Gson build MapAttributes elements rather than
                // generic maps.
                val type: Type = TypeToken.getParameterized(MutableList::class.java, MapAttributes::class.java).type

                // A null attributes string gives null here, so the list gets no parsed entries.
                // Malformed JSON throws.
                val attrs : List<MapAttributes>? = Gson().fromJson(item.attributes, type)

                val listAttr = ArrayList<Attribute>()

                attrs?.forEach { mapAttr ->
                    listAttr.add(Attribute().apply {
                        this.type = mapAttr.attribute_type
                        this.value = mapAttr.value
                        this.text = mapAttr.text
                        this.url = mapAttr.url
                    })
                }

                // Only when this flag is set, a rating attribute and one carrying the item's
                // etguid are appended after the parsed ones.
                if (c.showRationgOnDetail) {
                    listAttr.add(Attribute(0L, null, null, null, null, null, null,
                            AttributeType.RATING.value, null, null))

                    listAttr.add(Attribute(0L, null, null, null, null, null, null,
                            AttributeType.ET_GUID_STRING.value, item.etguid, null))
                }

                attributes = listAttr

                val contacs = ArrayList<Contact>()

                // contact types: 1 = phone, 2 = e-mail, 3 = web
                item.email?.let {
                    contacs.add(Contact(-1L, 2, it))
                }

                item.phone?.let {
                    // Split on commas with no trimming, so "111, 222" gives two phone contacts,
                    // the second being " 222".
                    it.split(",").forEach { p ->
                        contacs.add(Contact(-1L, 1, p))
                    }
                }

                item.web?.let {
                    contacs.add(Contact(-1L, 3, it))
                }

                contacts = contacs
            }

            // The click lambda captures this item's ip, so each row opens its own detail. A null
            // navigator means no navigation.
            model.add(W.mapInfoWidget(item.ettitle, item.ettext) {
                navigator?.navigateToDetail(ip)
            })

            // Adds separators only between rows. For three items, indices 0 and 1 get one and
            // index 2 doesn't, giving five widgets.
            if (list.lastIndex != i) {
                model.add(W.separatorWidget())
            }
        }

        w.adapter?.updateData(model)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * attributes holds the JSON text of a MapAttributes list, which is parsed in showData.
     */
    @Parcelize
    data class MapBoxMapItem(
            var etguid : String? = null,
            var ettitle : String? = null,
            var ettext : String? = null,
            var time : String? = null,
            var address : String? = null,
            var phone: String? = null,
            var email: String? = null,
            var web: String? = null,
            var attributes : String? = null
    ) : Parcelable
}
