/*
 * Builds a screen of five buttons, each opening a fixed social-media page, group, profile or
 * channel through an et_kutils deeplink class when tapped. onCreate sets the section title,
 * prepareNavigation reuses it for the toolbar with a back arrow and hides bottom navigation, and
 * showData assembles the button list and hands it to the adapter in one call.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.deeplinks.FacebookGroupLink
import cz.jalmevel.et_kutils.deeplinks.FacebookPageLink
import cz.jalmevel.et_kutils.deeplinks.InstagramProfileLink
import cz.jalmevel.et_kutils.deeplinks.TwitterUserLink
import cz.jalmevel.et_kutils.deeplinks.YoutubeChannelLink
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class DeeplinkDemoFragment : SectionWidgetFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // prepareNavigation reads this value for the toolbar title.
        sectionTitle = getString(R.string.about_application)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, allowReturn = true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        val listModel = MyDynamicWidgetListModel()
        // Without an attached activity nothing is built or pushed, so the adapter keeps whatever
        // it showed before; the captured act is what every link opens on.
        val act = activity ?: return
        listModel.add(W.basicButtonWidget().apply {
            title = appContext.getString(R.string.facebook_page)
            setOnClickListener { FacebookPageLink(objectId = "5550296508").openOn(act) }
        })
        listModel.add(W.basicButtonWidget().apply {
            title = appContext.getString(R.string.facebook_group)
            setOnClickListener { FacebookGroupLink(groupId = "520031354796965").openOn(act) }
        })
        listModel.add(W.basicButtonWidget().apply {
            title = appContext.getString(R.string.instagram)
            setOnClickListener { InstagramProfileLink(username = "instagram").openOn(act) }
        })
        listModel.add(W.basicButtonWidget().apply {
            title = appContext.getString(R.string.youtube)
            setOnClickListener { YoutubeChannelLink(channelId = "UCnK9PxMozTYs8ELOvgMNKFA").openOn(act) }
        })
        listModel.add(W.basicButtonWidget().apply {
            title = appContext.getString(R.string.twitter)
            setOnClickListener { TwitterUserLink(userId = "examplelabel").openOn(act) }
        })

        // The adapter receives the whole list in one call; if it is null, the built list is
        // dropped.
        w.adapter?.updateData(listModel)
    }
}
