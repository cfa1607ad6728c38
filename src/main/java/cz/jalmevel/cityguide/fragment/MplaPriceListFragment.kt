/*
 * Shows the MPLA price offers for one place and lets the user pay for one of them. The fragment is
 * created with place and title arguments. onCreate wires observers on the view model, and
 * onActivityCreated and swipe-to-refresh call refresh, which posts place and plate into the view
 * model. Price results go to showData, which rebuilds the whole widget list. Tapping an offer
 * posts an MPLAPaymentReq, and a successful payment result navigates to MplaDetailFragment. The
 * plate saved in CityguidePrefs.mplaRz is shared by the button text, the edit dialog and refresh.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.getMaskedPan
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.MplaPriceViewModel
import cz.jalmevel.cityguide.widget.MplaPriceWidget
import cz.jalmevel.cityguide.widget.MplaRzButtonWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.isTommorow
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import unnamed.isToday

class MplaPriceListFragment : SectionWidgetFragment() {
    companion object {
        const val PLACE = "PLACE"
        const val TITLE = "TITLE"

        /**
         * The place and title travel in the arguments bundle: refresh reads PLACE and
         * getTitleWidget reads TITLE. If either is missing, no place is posted or no title widget
         * is shown.
         */
        fun newInstance(place: String, title: String): MplaPriceListFragment {
            val f = MplaPriceListFragment()

            val args = Bundle()
            args.putString(PLACE, place)
            args.putString(TITLE, title)
            f.arguments = args

            return f
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, and the lazy delegate
     * creates it on first use.
     */
    val mplaPriceViewModel: MplaPriceViewModel by lazy {
        ViewModelProvider(this)[MplaPriceViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = "MPLA ceník"

        // Refresh stops the spinner itself only when it posts nothing; otherwise the loading
        // observer below drives the spinner.
        this.w.swipeToRefresh {
            refresh()
        }

        mplaPriceViewModel.loading?.observe(this) {
            w.swipeLayout?.isRefreshing = it
        }

        mplaPriceViewModel.parkigResVal.observe(this) { it ->
            showData(it)
        }

        mplaPriceViewModel.error?.observe(this) {
            it?.let {
                showError(it)
            }
        }

        mplaPriceViewModel.errorPayment?.observe(this) {
            it?.let {
                showError(it)
            }
        }

        // Only a SUCCESS result with data navigates; failures are surfaced through errorPayment
        // instead.
        mplaPriceViewModel.paymentRes.observe(this) {
            if (it.status == Status.SUCCESS && it.data != null) {
                navigator?.navigate(MplaDetailFragment.newInstance(it.data!!))
            }
        }

        // Payment progress uses the full loading overlay rather than the swipe spinner.
        mplaPriceViewModel.loadingPayment?.observe(this) {
            if (it) {
                this.w.showLoading()
            } else {
                this.w.hideLoading()
            }
        }
    }

    /**
     * A null title or subtitle shows as empty text, and nothing is shown while the fragment has no
     * context.
     */
    fun showError(error: MPError) {
        context?.let {
            it.showOkDialog(error.title ?: "", error.subtitle ?: "")
        }
    }

    /**
     * Returns null when no TITLE argument was given, so showData simply leaves out the heading.
     */
    fun getTitleWidget(): TextWidget? {
        return arguments?.getString(TITLE)?.let { title ->
            TextWidget().also { it ->
                it.text = title
                it.textSize = getAppContext().resources.getDimension(R.dimen.text_biggest)
                it.accessibilityIsHeader = true
            }
        }
    }

    /**
     * Builds a fresh model on every call in a fixed order: title, hint header, plate button, and
     * then the offers when a list is present.
     */
    fun showData(priceRes: MplaPriceRes?) {
        val model = MyDynamicWidgetListModel()

        getTitleWidget()?.let {
            model.add(it)
        }

        model.add(
            W.departsDepartsHeader(
                "Pro zjištění cenové nabídky je nutné zadat RZ vozidla. " +
                    "Aplikace automaticky vyplňuje poslední zadaný údaj. Zkontrolujte prosím správnost RZ vozidla."
            )
        )

        model.add(MplaRzButtonWidget().apply {
            // A blank saved plate shows the prompt text instead of an empty button.
            text = if (CityguidePrefs.mplaRz.isNullOrBlank()) "Zadejte RZ" else CityguidePrefs.mplaRz
            setOnClickListener {
                // Opens a dialog prefilled with the saved plate, with the input padded 18 dp on
                // each side.
                val dialogBuilder = AlertDialog.Builder(it.context).create()
                dialogBuilder.setTitle("RZ Vozidla")
                val input = EditText(it.context)
                input.setText(CityguidePrefs.mplaRz)
                val container = FrameLayout(it.context)
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                container.setPadding(getDp(18), 0, getDp(18), 0)
                input.layoutParams = params
                container.layoutParams = params
                container.addView(input)
                dialogBuilder.setView(container)
                dialogBuilder.setButton(
                    DialogInterface.BUTTON_POSITIVE, getAppContext().getString(R.string.ok)
                ) { _, _ ->
                    CityguidePrefs.mplaRz = input.text?.toString() ?: ""

                    // Looks up the button in the adapter's current model, not the widget captured
                    // when it was built. If none is found, neither the text update nor the refresh
                    // happens.
                    w?.adapter?.model?.firstOrNull {
                        it is MplaRzButtonWidget
                    }?.let { mplaRzButtonWidget ->
                        (mplaRzButtonWidget as MplaRzButtonWidget).apply {
                            text = input.text?.toString() ?: ""

                            w?.adapter?.updateWidget(this)

                            refresh()
                        }
                    }
                }
                dialogBuilder.setButton(
                    DialogInterface.BUTTON_NEGATIVE, getAppContext().getString(R.string.cancel)
                ) { _, _ -> }
                dialogBuilder.show()
            }
        })

        // The price section appears only when list is non-null; with null items, only its bold
        // heading is added.
        priceRes?.list?.let {
            model.add(W.baseTextWidget("Aktualní cenová nabídka pro zónu").also {
                it.setTypeface(Typeface.BOLD)
            })

            it.items?.forEach { price ->
                val itemW = MplaPriceWidget()
                itemW.paddingTopPx = getDp(8)
                itemW.paddingBottomPx = getDp(8)
                itemW.priceListItem = price
                // The day word comes from price.from: "dnes" when today, "zítra" when tomorrow,
                // otherwise the weekday name via the "EEEE" pattern. The from and to times, the
                // masked card and the price with its currency follow.
                itemW.setOnClickListener {
                    context?.let {
                        it.showOkCancelDialog(
                            "Platba parkovaní",
                            {
                            "Opravdu si přejete zaplatit parkovaní v této zóně ${
                                if (price.from?.isToday() == true) {
                                    "dnes"
                                } else if (price.from?.isTommorow() == true) {
                                    "zítra"
                                } else {
                                    price.from?.toString("EEEE")
                                }
                            } ${price.from?.toString(FormatterUtils.FMT_HH_MM)} do ${
                                itemW.priceListItem?.to?.toString(FormatterUtils.FMT_HH_MM)
                            }.\n\nPlatba bude provedena platebním prostředkem MPLA " +
                            "karta: ${CityguidePrefs.mplaCard?.getMaskedPan()}" +
                            "\n\nCena: ${price.price} ${price.currency}"
                            }(),
                            { _, _ ->
                                mplaPriceViewModel.mplaPaymentReq?.postValue(
                                    MPLAPaymentReq(
                                        email = FirebaseAuthUtils.getEmail(),
                                        piggyback = priceRes?.piggyback,
                                        cardId = CityguidePrefs.mplaCard?.pan,
                                        paymentIndex = price.index?.toString()
                                    )
                                )
                            }, null, "Zaplatit"
                        )
                    }
                }
                // Confirming posts a request built from the signed-in email, the response's
                // piggyback, the saved card's pan and the item index as a string. The outcome
                // returns through paymentRes.
                model.add(itemW)
            }
        }

        // The diff by id string lets unchanged widgets keep their views when the list is rebuilt.
        w.adapter?.updateDataUsingDiffByIdStr(model)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load happens here.
        refresh()
    }

    /**
     * The place is posted only when it differs from the view model's current value, while a
     * non-blank plate is posted every time. For example, with the same place and a blank plate,
     * posted stays false and the spinner is switched off directly.
     */
    fun refresh() {
        var posted = false
        // Get data for specific section
        arguments?.getString(PLACE)?.let {
            if (mplaPriceViewModel.place.value != it) {
                mplaPriceViewModel.place.postValue(it)
                posted = true
            }
        }

        if (!CityguidePrefs.mplaRz.isNullOrBlank()) {
            mplaPriceViewModel.plate.postValue(CityguidePrefs.mplaRz)
            posted = true
        }

        if (!posted) {
            w.swipeLayout?.isRefreshing = false
        }
    }
}
