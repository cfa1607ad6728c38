/*
 * Builds a detail screen from the fragment arguments: a large title, optional HTML turned into
 * widgets through HTMLParser and BlockRenderer, a separator, a header and a ContainnerWidget
 * listing container types. newInstance packs the title, types and optional HTML into the Bundle
 * that showData reads back, so both must use the same companion keys. Link taps inside the
 * rendered HTML are routed by scheme to a phone call, an email intent or a Chrome custom tab. The
 * finished list replaces the adapter's data in a single updateData call.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.getRC
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.ContainnerWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

@Deprecated("Nepouzivat, brzo se smaze")
class ContainerDetailFragment : BaseDynamicWidgetFragmentV2() {

    override fun prepareNavigation(activity: FragmentActivity) {}

    override fun showData() {
        val widgets = MyDynamicWidgetListModel()
        val txt = TextWidget()
        // A missing title gives an empty text rather than null.
        txt.text = arguments?.getString(BUNDLE_TITLE) ?: ""
        txt.textSize = txt.etDimen(R.dimen.text_bigger2)

        widgets.add(txt)
        val html = arguments?.getString(BUNDLE_TEXT_HTML)
        if (html != null) {
            val json = HTMLParser().parseToString(html)
            // The link callback returns true on every path, including the failure path after its
            // toast.
            widgets.addAll(BlockRenderer.getWidgetsFromJson(json, null, {
                url, _ ->
                try {
                    if (url.startsWith("tel:")) {
                        try {
                            // For example, "tel:+420123" dials "+420123"; if starting the intent
                            // throws, an invalid-number toast is shown instead.
                            IntentUtils.startSafe(getAppContext(), IntentUtils.callPhoneNumber(url.substring("tel:".length)))
                            return@getWidgetsFromJson true
                        } catch (th: Throwable) {
                            try {
                                Toast.makeText(getAppContext(), getAppContext().getString(R.string.invalid_number), Toast.LENGTH_SHORT).show()
                                return@getWidgetsFromJson true
                            } catch (th2: Throwable) {
                                // falls through to the generic failure toast
                            }
                        }
                    } else if (url.startsWith("mailto:")) {
                        try {
                            // Email failures of type Exception are swallowed silently and still
                            // return true, so mailto links show no failure toast.
                            IntentUtils.startSafe(getAppContext(), IntentUtils.sendEmail(url.substring("mailto:".length)))
                        } catch (th2: Exception) {
                            // ignored
                        }
                        return@getWidgetsFromJson true
                    } else {
                        // A relative path such as "/a" is appended to
                        // getRC().defaultAbsoluteBaseUrl; any other URL, whatever its scheme,
                        // opens as given, tinted with sectionColor.
                        if (url.startsWith("/")) {
                            ChromeTabUtils.launch(getRC().defaultAbsoluteBaseUrl + url, sectionColor)
                        } else {
                            ChromeTabUtils.launch(url, sectionColor)
                        }
                        return@getWidgetsFromJson true
                    }
                } catch (th: Throwable) {
                    // falls through to the generic failure toast
                }
                // Reached only when a branch threw before it could return.
                Toast.makeText(getAppContext(), getAppContext().getString(R.string.failed_to_open_target), Toast.LENGTH_SHORT).show()
                true
            }))
        }

        widgets.add(W.separatorWidget())
        val header = W.detailHeaderWidget(R.string.container_types)
        // Bottom padding is removed so the header sits directly above the container widget.
        header.paddingBottomPx = 0
        widgets.add(header)

        val container = ContainnerWidget()
        // Unchecked cast of the serialized list; it needs BUNDLE_CONTAINER_TYPES to be present, as
        // newInstance always stores it.
        container.containerTypes = arguments?.getSerializable(BUNDLE_CONTAINER_TYPES) as ArrayList<ContainerType>
        widgets.add(container)

        // With no adapter present, the safe call drops the built list without showing it.
        w.adapter?.updateData(widgets)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_TEXT_HTML = "BUNDLE_TEXT_HTML"
        const val BUNDLE_CONTAINER_TYPES = "BUNDLE_CONTAINER_TYPES"

        @Deprecated("Nepouzivat, brzo se smaze")
        fun newInstance(title: String, containerTypes: ArrayList<ContainerType>, textHtml: String?): ContainerDetailFragment {
            val fragment = ContainerDetailFragment()
            val args = Bundle()
            args.putString(BUNDLE_TITLE, title)
            args.putSerializable(BUNDLE_CONTAINER_TYPES, containerTypes)
            // When the HTML is null its key is left out, so showData skips the whole HTML block.
            if (textHtml != null) {
                args.putString(BUNDLE_TEXT_HTML, textHtml)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
