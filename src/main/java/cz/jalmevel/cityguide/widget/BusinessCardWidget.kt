package cz.jalmevel.cityguide.widget

import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * An item shown as a business card: its title over the card's text (the BUSINESS_CARD attribute).
 */
class BusinessCardWidget : TextWidget()
