package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.text.TextUtils
import androidx.annotation.StringRes
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketWidget

/**
 * The factory of the app's list widgets: screens and ListItemResolver build their rows through it.
 */
object W {

    /** An item's row; an icon in the parent section's colour, opened items in their "open" state. */
    fun listItemWidgetFromPojo(item: ItemFull, parentSection: SectionFull?, subtitle: String? = null, onClick: () -> Unit) =
            ListItemWidgetV2(item.guid).apply {
                titleText = item.title ?: ""
                subtitleText = subtitle ?: item.subtitle
                icon = Icon(item.iconUrl ?: parentSection?.iconUrl, sectionColor(parentSection),
                        if (IconStateType.openable2(item.iconUrl)) IconStateType.getStateForItem(item.guid) else IconStateType.DEFAULT)
                setOnClickListener { onClick() }
            }

    /** A sub-section's row. */
    fun listItemWidgetFromSection(section: SectionBrief, parentSection: SectionBrief?, onClick: () -> Unit) =
            ListItemWidgetV2(section.guid).apply {
                titleText = section.title ?: ""
                icon = Icon(section.iconUrl, sectionColor(parentSection))
                setOnClickListener { onClick() }
            }

    /** A group header; [actionTitle] (or [actionText]) names its action. */
    fun listHeaderWidget(title: String?, fullWidth: Boolean = false, guid: Long = -1L, actionTitle: String? = null,
                         actionText: String? = null, onShowMoreClicked: (() -> Unit)? = null) =
            ListItemWidgetHeader(guid).apply {
                this.title = title ?: ""
                this.fullWidth = fullWidth
                this.actionTitle = actionTitle ?: actionText
                this.onShowMoreClicked = onShowMoreClicked
            }

    fun baseTextWidget(text: String) = TextWidget().apply { this.text = text }

    /** A heading of a detail screen. */
    fun detailHeaderWidget(text: String) = TextWidget().apply {
        this.text = text
        textSize = getDp(20f)
        typeface = Typeface.BOLD
        accessibilityIsHeader = true
    }

    fun detailHeaderWidget(@StringRes text: Int) = detailHeaderWidget(appContext.getString(text))

    fun imageWidget() = ImageWidget()

    /** The item's title in bold over the card's text. */
    fun businessCardWidget(card: String, item: ItemFull, section: Section?) = BusinessCardWidget().apply {
        text = "<b>${TextUtils.htmlEncode(item.title ?: "")}</b><br/>${TextUtils.htmlEncode(card).replace("\n", "<br/>")}"
    }

    // ---- the item detail's widgets (DetailFragment); full names keep this block self-contained

    /** A thin grey line between the parts of a detail. */
    fun separatorWidget() = cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget().apply {
        heightPx = cz.jalmevel.et_kutils.getDp(1)
        backgroundColor = android.graphics.Color.LTGRAY
        marginTopPx = cz.jalmevel.et_kutils.getDp(8)
        marginBottomPx = cz.jalmevel.et_kutils.getDp(8)
    }

    /** The picture at the top of a detail, loaded from [url]. */
    fun detailImageWidget(url: String, scaleType: android.widget.ImageView.ScaleType) =
            cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget(url, scaleType).apply {
                heightPx = cz.jalmevel.et_kutils.getDp(200)
                paddingLeftPx = 0
                paddingRightPx = 0
                paddingTopPx = 0
            }

    // ---- end of the item detail's widgets

    private fun sectionColor(section: Section?): Int = try {
        android.graphics.Color.parseColor("#" + section?.color)
    } catch (e: Exception) {
        appContext.getThemeColor(R.attr.listItemIconTintColor)
    }
    // ---- filters and search
    /** A thin line between the rows of the filter dialog. */
    fun fiterDividerWidget(): SpaceWidget = SpaceWidget().apply {
        heightPx = 1.dp
        backgroundColor = appContext.getETColor(R.color.grayDelimiter)
    }

    /** The search field of a list; [onTextChanged] gets every change of the text. */
    fun searchWidget(onTextChanged: (String) -> Unit, color: Int): SearchWidget = SearchWidget().apply {
        this.onTextChanged = onTextChanged
        cursorColor = color
    }
    // ---- end of filters and search
    // ---- events
    /** A row of picture cards (the highlighted events). */
    fun slideWidget(list: ArrayList<SlideWidget.SliderItem>): SlideWidget = SlideWidget().apply { this.list = list }
    // ---- end of events
    // ---- settings
    /** A row that opens something: its title, an arrow. */
    fun basicButtonWidget() = BasicButtonWidget()

    /** A filled button in the app's colour. */
    fun roundedButton(text: String, onClick: () -> Unit) = cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget().apply {
        this.text = text
        fillColor = appContext.getThemeColor(R.attr.primaryEtColor)
        roundRadiusPx = getDp(8f)
        onClickListener = android.view.View.OnClickListener { onClick() }
    }

    /** A text whose links open in a browser tab (HTML). */
    fun textWidgetWithChromeTab(text: String) = cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab().apply { this.text = text }

    /** The town dashboard's header picture; a tap on its settings icon runs [onSettings]. */
    fun dasboardTopWidget(drawableRes: Int, onSettings: () -> Unit) = DashboardTopWidget().apply {
        imageRes = drawableRes
        onClick = android.view.View.OnClickListener { onSettings() }
    }

    /** A section tile of the town dashboard. */
    fun dashboardWidget(icon: Icon?) = DashboardWidget().apply { this.icon = icon }
    // ---- end of settings
    // ---- surveys
    /** A survey's row in the survey list, with its state below the title. */
    fun survey2ListItemWidget(survey: cz.jalmevel.et_kutils.tickets.Survey2, state: String?, onClick: () -> Unit) =
            ListItemWidgetV2(idString = survey.id).apply {
                titleText = survey.title ?: ""
                subtitleText = state
                setOnClickListener { onClick() }
            }
    // ---- end of surveys
    // ---- sign-in and payments
    /** A text field titled [title] holding [value], with its keyboard's [inputType] and action ([imeOptions]); [delegate] hears each change. */
    fun getEditTextWidget(title: String, value: String?, inputType: Int = android.text.InputType.TYPE_CLASS_TEXT,
                          imeOptions: Int? = null, delegate: IEditTextDelegate? = null) =
            cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget().apply {
                hint = title
                textValue = value
                inputTypeEditText = inputType
                imeOptionsEditText = imeOptions
                textChangedDelegate = delegate
            }
    // ---- end of sign-in and payments
    // ---- tickets
    /** A sent ticket's row: its title, its state and category, its first photo. */
    fun ticketWidgetFromTicket(ticket: Ticket, onClick: () -> Unit) = TicketWidget(ticket.id).apply {
        titleText = ticket.title ?: ""
        subtitleText = listOfNotNull(ticket.ticketStatus()?.text, ticket.category?.name).joinToString(" · ")
        thumbnailUrl = ticket.images?.firstOrNull()
        swipeable = false
        setOnClickListener { onClick() }
    }

    /** A draft's row: its title (or "Koncept"), its description, its first photo; it can be swiped away. */
    fun ticketWidgetFromTicketDraft(draft: TicketDraftLocal, onClick: () -> Unit) = TicketWidget(draft.id).apply {
        titleText = draft.title?.takeIf { it.isNotBlank() } ?: appContext.getString(R.string.ticket_draft)
        subtitleText = draft.description
        thumbnailPath = draft.imagesPath.firstOrNull()?.toString()
        setOnClickListener { onClick() }
    }
    // ---- end of tickets
    // ---- maps and transport
    /** A feature of the advanced map's info list; [onClick] opens its detail. */
    fun mapInfoWidget(title: String?, subtitle: String?, onClick: () -> Unit) = MapInfoWidget().apply {
        this.title = title
        this.subtitle = subtitle
        setOnClickListener { onClick() }
    }

    /** An alert of a stop over its departures; a notice over the parking prices and payment. */
    fun departsDepartsHeader(text: String) = DepartsHeaderWidget().apply { this.text = text }

    /** Under a stop's departures: when they were loaded and whose they are (the Prague transport operator's web). */
    fun departsFooterRopid() = DepartsFooterWidget()
    // ---- end of maps and transport
    // ---- marketplace
    /** A marketplace item's row: its title over its price and place. */
    fun listItemWidgetFromMpItem(item: cz.jalmevel.cityguide.model.MPItem, onClick: () -> Unit) =
            ListItemWidgetV2(idString = "mp${item.id}").apply {
                titleText = item.title ?: ""
                subtitleText = listOfNotNull(item.price?.let { "%.0f Kč".format(it) }, item.location?.place).joinToString(" · ")
                setOnClickListener { onClick() }
            }

    /** The space above a heading of a detail. */
    fun detailHeaderSeparatorWidget() = SpaceWidget().apply { heightPx = 16.dp }
    // ---- end of marketplace
}
