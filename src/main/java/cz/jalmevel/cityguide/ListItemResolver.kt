/*
 * Turns a tree of ListItem entries into a flat list of display widgets, choosing each widget and
 * its tap action by item or section type. The list-level resolve calls the section and item
 * overloads for each entry and recurses into sub-lists. A null result from those overloads means
 * that no row is shown, and the list-level resolve drops it. Navigation goes through the optional
 * NavigationController, or through MainActivity's navigator for map screens, so a missing
 * controller or activity leaves taps inert.
 */
package cz.jalmevel.cityguide

import android.app.Activity
import android.graphics.Color
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.PdfUtils
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.util.Date

class ListItemResolver {

    companion object {

        /**
         * Entries are handled in order. Each entry can add a section widget, then an item widget,
         * then every widget of its sub-list, so the output is the depth-first order of the input.
         */
        fun resolve(listItems: List<ListItem>, nc: NavigationController?, activity: Activity? = null): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val ret = mutableListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            // This is true only for the first entry of this call and is passed only to section
            // resolution. A recursive sub-list call starts again with its own true.
            var isFirst = true
            listItems.forEach { li ->

                li.section?.let {
                    resolve(it, li.parentSection, nc, isFirst, activity)?.let { r -> ret.add(r) }
                }
                li.item?.let {
                    resolve(it, li.parentSection, nc)?.let { r -> ret.add(r) }
                }
                li.subListItems?.let {
                    ret.addAll(resolve(it, nc, activity))
                }

                isFirst = false
            }

            return ret
        }

        /**
         * The type checks run in sequence and the first match returns. Any type not matched falls
         * through to the generic detail row at the end. subtitle is forwarded unchanged to each
         * list-item widget.
         */
        fun resolve(item: ItemFull, parentSection: SectionFull?, nc : NavigationController?, subtitle : String? = null): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {
            if (item.type == ItemType.NONE.value) {
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {}
            }

            if (item.type == ItemType.BUSINESS_CARD.value) {
                // This returns null, so no row, when no BUSINESS_CARD attribute exists or its
                // value is null.
                return item.attributes
                    .firstOrNull { it.type == AttributeType.BUSINESS_CARD.value }?.value?.let {
                        W.businessCardWidget(it, item, parentSection as Section?)
                    }
            }
            if (item.type == ItemType.SURVEY.value) {

                // The sent flag only changes the icon state. It never decides whether the survey
                // is listed.
                val isSurveySent = CityguidePrefs.isSurveySent(item.guid)
                // a survey without an end date counts as expired
                val isExpired = item.dates
                    .firstOrNull()?.let { d -> d.endDate?.before(Date()) } ?: true

                // Only the first dates entry is read. For example, an end date of yesterday makes
                // before(now) true, so the survey is expired and gets no row.
                if (!isExpired) {
                    return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                        nc?.navigateToSurvey(item.guid)
                    }.apply {
                        // This replaces the widget's icon with the item's icon URL, tinted from
                        // the theme. It is shown in the OPEN state once the survey was sent.
                        icon = Icon(
                            item.iconUrl,
                            getThemeColor(appContext, R.attr.listItemIconTintColor),
                            iconState = if (isSurveySent) IconStateType.OPEN else IconStateType.DEFAULT
                        )
                    }
                } else {
                    return null
                }
            }

            if (item.type == ItemType.DIRECT_ATTACHMENT.value) {

                // On tap, both attribute kinds are tried independently. An online file opens in a
                // Chrome custom tab when its URL is non-blank and absolutizing yields non-null. A
                // PDF attachment is then also shown, so an item carrying both triggers both.
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {

                    item.attributes
                        .firstOrNull { it.type == AttributeType.FILE_ONLINE.value }?.let { a ->
                            notBlank(a.url)?.let { url ->
                                val absolute = absolutizeUrlIfConfigured(url)
                                if (absolute != null) {
                                    ChromeTabUtils.launch(absolute, getThemeColor(appContext, R.attr.primaryEtColor))
                                }
                            }
                        }

                    item.attributes
                        .firstOrNull { it.type == AttributeType.ATTACHMENT_PDF.value }?.let {
                            PdfUtils.showPdf(it)
                        }
                }
            }

            if (item.type == ItemType.BUS_DEPART.value) {
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                    nc?.navigateToBusDepart(item.guid)
                }
            }
            if (item.type == ItemType.BOOKING.value) {
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                    nc?.navigateToBooking(item.guid)
                }
            }
            // These four offer types share one offer screen, reached by guid.
            if (item.type == ItemType.NABIDKA.value || item.type == ItemType.POPTAVKA.value || item.type == ItemType.DOBROVOLNICTVI.value || item.type == ItemType.SBIRKA.value) {
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                    nc?.navigateToOffer(item.guid)
                }
            }
            if (item.type == ItemType.BOOKING.value) {
                return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                    nc?.navigateToBooking(item.guid)
                }
            }

            // This is the fallback for every other type: a row that opens the item detail tinted
            // by the parent section's color.
            return W.listItemWidgetFromPojo(item, parentSection, subtitle) {
                // The color is stored without '#'. A null parent yields the string "#null", which
                // fails to parse, so col becomes null and the detail opens without a background
                // color.
                val col = try {
                    Color.parseColor("#" + parentSection?.color)
                } catch (e: Exception) {
                    null
                }

                // With carousel news enabled and the parent being the news section, the pager
                // opens at this item. The labelled return skips the detail navigation below.
                if (getRC().hasCarouselNews && parentSection?.url == "cityguide://news") {
                    nc?.navigateToSectionViewPager(item.guid, parentSection)
                    return@listItemWidgetFromPojo
                }

                nc?.navigateToDetail(guid = item.guid, bgcol = col)
            }
        }

        /**
         * Only HEADER, MAP and SUBSECTION types produce widgets. Any other type returns null and
         * is dropped by the list-level resolve.
         */
        fun resolve(section: SectionFull, parentSection: SectionFull?, nc : NavigationController?, first : Boolean = false, activity : Activity? = null): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {

            if (section.type == SectionType.HEADER.value) {

                // The value of the first HEADER_BUTTON control, if present, becomes the button
                // text.
                return section
                    .controls
                    .firstOrNull { it.type == AttributeType.HEADER_BUTTON.value }
                    .let { ctrl ->
                        val btnText = ctrl?.value ?: ""
                        // The button opens a map of the section's items, but only when activity is
                        // a MainActivity. Otherwise the tap does nothing.
                        W.listHeaderWidget(section.title, first, section.guid, btnText) {

                            // A parse failure here falls back to the theme's primary color, so the
                            // map screen always gets a color.
                            val col = try {
                                Color.parseColor("#" + parentSection?.color)
                            } catch (e: Exception) {
                                getThemeColor(appContext, R.attr.primaryEtColor)
                            }

                            (activity as? MainActivity)?.navigator?.navigateToSectionMapFragment(section.items.toCollection(ArrayList()), title = section.title ?: "???", bgcol = col)
                        }
                    }
            }

            // A map section appears as a list row. Tapping it opens the map with the section's
            // items copied into an ArrayList, using the same color rule as the header button.
            if (section.type == SectionType.MAP.value) {
                return W.listItemWidgetFromSection(section as SectionBrief, parentSection as SectionBrief?) {
                    val col = try {
                        Color.parseColor("#" + parentSection?.color)
                    } catch (e: Exception) {
                        getThemeColor(appContext, R.attr.primaryEtColor)
                    }

                    (activity as? MainActivity)?.navigator?.navigateToSectionMapFragment(section.items.toCollection(ArrayList()), title = section.title ?: "???", bgcol = col)
                }
            }

            // A subsection row opens that section by guid. A null controller leaves the tap inert.
            if (section.type == SectionType.SUBSECTION.value) {
                return W.listItemWidgetFromSection(section as SectionBrief, parentSection as SectionBrief?) {
                    nc?.navigateToSection(section.guid)
                }
            }

            return null
        }
    }

}
