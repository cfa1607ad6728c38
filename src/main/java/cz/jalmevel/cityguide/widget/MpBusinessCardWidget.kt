/*
 * Shows a marketplace contact as a card: bind derives initials from the name for a round badge,
 * then fills the name and a contact line, applying each optional colour only when it is set, so
 * the layout's own colours stay otherwise.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MpContact
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** Who offers a marketplace item: the initials of the name in a circle, the name, the e-mail and phone. */
class MpBusinessCardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_mp_business_card

    var businessCard: MpContact? = null
    var inicialsBgColor: Int? = null
    var inicialsTextColor: Int? = null
    var nameTextColor: Int? = null
    var tintColor: Int? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        val name = businessCard?.name ?: ""
        v.findViewById<TextView>(R.id.badgeTextView).apply {
            // Initials are the first letters of the first two non-blank words split on spaces,
            // dots and @: "anna.b@x" gives "AB", and an empty name gives an empty badge.
            text = name.split(' ', '.', '@').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            inicialsTextColor?.let { setTextColor(it) }
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                inicialsBgColor?.let { setColor(it) }
            }
        }
        v.findViewById<TextView>(R.id.titleTextView).apply {
            text = name
            nameTextColor?.let { setTextColor(it) }
        }
        v.findViewById<TextView>(R.id.textTextView).apply {
            // E-mail and phone each get their own line; a missing one leaves no empty line.
            text = listOfNotNull(businessCard?.email, businessCard?.phone).joinToString("\n")
            tintColor?.let { setTextColor(it) }
        }
    }
}
