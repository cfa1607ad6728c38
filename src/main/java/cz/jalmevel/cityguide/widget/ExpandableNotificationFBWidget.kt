/*
 * Renders one notification category group as a header row with a column of switches, one switch
 * per item, each tied to a push topic. bind rebuilds the switch list from pushCategoryGroup and
 * sets each switch from the locally stored topic choice, falling back to the item's default, and
 * wires changes to subscribeTopic. The header's allSwitch shows whether any item is on, via
 * setGroupSwitch, and tapping it copies its state onto every item. expanded is recomputed from the
 * group on each bind and flipped by header taps when the group is foldable, and getHash includes
 * it with the group content.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.NotifGroup
import cz.jalmevel.cityguide.utils.NotificationPrefs
import cz.jalmevel.cityguide.utils.PushNotificationUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_expandable_notification.view.*

class ExpandableNotificationFBWidget(
    idString: String? = null
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idString.orEmpty()) {

    override val viewLayoutId: Int = R.layout.widget_expandable_notification

    // Overwritten at the start of every bind, so a header toggle lasts only until the next bind.
    var expanded = false
    // Should be set before bind; while null, bind shows an empty title and adds no switches.
    var pushCategoryGroup: NotifGroup? = null

    // Turns the header switch on when at least one item switch is checked and off when none is;
    // separator Views fail the SwitchCompat cast and count as unchecked.
    fun setGroupSwitch(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            var containsSwitch = false
            for (i in 0..(contentLinearLayout?.childCount ?: 0)) {
                val checked = (contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.isChecked ?: false
                if (checked) {
                    containsSwitch = true
                }
            }
            allSwitch.isChecked = containsSwitch
        }
    }

    fun subscribeTopic(topic: String, checked: Boolean) {
        PushNotificationUtils?.topicCheck(topic, checked)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // Open from the start when the group cannot fold or has no header to tap; foldable ==
            // null counts as not open unless headerType is "none".
            expanded = pushCategoryGroup?.foldable == false || pushCategoryGroup?.headerType == "none"
            titleTextView.text = pushCategoryGroup?.title ?: ""
            titleLinearLayout.visible(pushCategoryGroup?.headerType != "none")

            // Cleared first so a rebind does not stack a second set of switches and separators.
            contentLinearLayout?.removeAllViews()
            titleTextView.setTextSize(getDp(7f))

            pushCategoryGroup?.notifItems?.forEach { notifItem ->
                if (notifItem != null) {
                    val switchCompat = SwitchCompat(context)

                    // A null value skips this block, leaving the switch unchecked even if the
                    // topic was chosen locally.
                    notifItem.value?.let { value ->
                        val unsendTopic = NotificationPrefs.unsendTopics?.first
                        val checkedLocally = if (notifItem.topic == null) null
                        else PushNotificationUtils.isTopicCheckedLocally(notifItem.topic!!)
                        // The locally stored choice wins over the item's default; the default
                        // applies only when the topic is null or nothing is stored for it.
                        switchCompat.isChecked = checkedLocally ?: value
                    }

                    switchCompat.text = notifItem.title

                    // Grouped items get a compact transparent row, standalone items (headerType
                    // "none") a taller 60dp white row, and items under a header a 50dp row tinted
                    // with 5% of the primary color.
                    if (pushCategoryGroup?.groupWithCheck == true) {
                        switchCompat.setTextSize(getDp(4f))
                        switchCompat.height = -2
                        switchCompat.setPadding(getDp(16), 0, getDp(16), 0)
                        switchCompat.setBackgroundColor(
                            appContext.getETColor(R.color.transparent)
                        )
                    } else {
                        switchCompat.setPadding(getDp(16), 0, getDp(16), 0)
                        switchCompat.setBackgroundColor(
                            appContext.getETColor(R.color.white)
                        )
                        if (pushCategoryGroup?.headerType == "none") {
                            switchCompat.setTextSize(getDp(7f))
                            switchCompat.height = getDp(60)
                        } else {
                            switchCompat.setBackgroundColor(
                                appContext.getThemeColor(R.attr.primaryEtColor, 0.05f)
                            )
                            switchCompat.setTextSize(getDp(6f))
                            switchCompat.height = getDp(50)
                        }
                    }

                    switchCompat.elevation = getDp(3f).toFloat()

                    contentLinearLayout.addView(switchCompat)

                    // Attached after the initial isChecked is set, so binding never subscribes or
                    // unsubscribes anything; only later changes reach subscribeTopic.
                    switchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
                        val topic = notifItem.topic
                        topic?.let {
                            subscribeTopic(topic, isChecked)
                        }
                    }

                    // Refreshes the header switch after a tap, so it follows the items' new state.
                    switchCompat.setOnClickListener {
                        setGroupSwitch(holder)
                    }

                    // separator
                    val pomView = View(context)
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getDp(1)
                    )

                    // Grouped items get inset separators on a light gray column; the others get
                    // full-width (no header) or 8dp-inset separators.
                    if (pushCategoryGroup?.groupWithCheck == true) {
                        layoutParams.setMargins(getDp(16), 0, getDp(16), 0)
                        contentLinearLayout.setBackgroundColor(Color.parseColor("#fafafa"))
                        bottomSeparatorView.visible(true)
                    } else {
                        if (pushCategoryGroup?.headerType == "none") {
                            layoutParams.setMargins(0, 0, 0, 0)
                        } else {
                            layoutParams.setMargins(getDp(8), 0, getDp(8), 0)
                        }
                        contentLinearLayout.setBackgroundColor(appContext.getETColor(R.color.transparent))
                        bottomSeparatorView.visible(true)
                    }

                    pomView.layoutParams = layoutParams
                    pomView.setBackgroundColor(appContext.getThemeColor(R.attr.separatorColor))

                    // The separator is dropped only after the last item of a grouped list; the
                    // check uses equality, so an item equal to the last one also gets no
                    // separator.
                    if (!(pushCategoryGroup?.notifItems?.last() == notifItem &&
                                pushCategoryGroup?.groupWithCheck == true)
                    ) {
                        contentLinearLayout.addView(pomView)
                    }
                }
            }

            // Setting each item's isChecked fires its change listener, so every item whose state
            // actually changes also subscribes or unsubscribes its topic.
            allSwitch.setOnClickListener {
                for (i in 0..(contentLinearLayout?.childCount ?: 0)) {
                    (contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.isChecked =
                        allSwitch.isChecked
                }
            }

            setGroupSwitch(holder)
            
            // The initial state is applied directly, without the expand or collapse animation used
            // by header taps.
            if (expanded) {
                arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                contentLinearLayout.visibility = View.VISIBLE
            } else {
                titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
                titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
                arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                contentLinearLayout.visibility = View.GONE
            }

            // Only foldable groups react to header taps and show the arrow.
            if (pushCategoryGroup?.foldable == true) {
                arrowAppCompactImageView.visible(true)

                titleLinearLayout.setOnClickListener {
                    expanded = !expanded

                    if (expanded) {
                        arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                        contentLinearLayout.expand()
                    } else {
                        titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
                        titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
                        arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                        contentLinearLayout.collapse()
                    }
                }
            } else {
                // The empty listener replaces any listener left from an earlier bind of this view,
                // so a group that cannot fold does not toggle.
                titleLinearLayout.setOnClickListener { }
                arrowAppCompactImageView.visible(false)
            }

            // The header switch is shown only when headerType is "switch", but its listener and
            // checked state are set either way.
            allSwitch.visible(pushCategoryGroup?.headerType == "switch")
        }
    }

    // Joins the title, each item's title, topic and value, and expanded, so a fold toggle alone
    // yields a different hash.
    override fun getHash(): String =
        "${pushCategoryGroup?.title}${pushCategoryGroup?.notifItems?.map { "${it?.title}${it?.topic}${it?.value}" }}$expanded"
}
