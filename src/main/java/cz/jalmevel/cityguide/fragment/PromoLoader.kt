/*
 * Fills the settings widget list with a promo-code section built from database attributes of the
 * promo-code type. All the work, including adding widgets to the model, runs on the IO dispatcher.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PromoLoader(
        private val model: MyDynamicWidgetListModel,
        private val fragment: SettingsFragment
) {

    suspend fun load() {
        withContext(Dispatchers.IO) {
            val promoList = App.database.attributeDao().getAttributesByType(AttributeType.PROMO_CODE.value)

            // With no promo attributes nothing is added, not even the header.
            if (promoList.isNotEmpty()) {
                val tvHeader =
                        W.baseTextWidget(appContext.getString(R.string.promo)).apply {
                            textSize = etDimen(R.dimen.text_big)
                            accessibilityIsHeader = true
                        }
                model.add(tvHeader)

                promoList.forEach { promo ->
                    run {
                        val item = promo.attributeItem
                        // Attributes whose value is null get no button, yet the header is still
                        // shown when the list is non-empty.
                        promo.value?.let { promoValue ->
                            model.add(W.roundedButton(promoValue) {
                                // Navigation is skipped when the fragment has no navigator at the
                                // moment of the tap.
                                fragment.navigator?.navigateToDetail(
                                        item = promo.attributeItem
                                )
                            })
                        }
                    }
                }
            }
        }
    }
}
