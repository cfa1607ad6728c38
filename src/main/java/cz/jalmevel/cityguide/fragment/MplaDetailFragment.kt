/*
 * Shows the details of one parking payment that is handed in through the fragment arguments. In
 * `onCreate`, the fragment places the payment into the view model's `paymentResVal`. That triggers
 * the observer that calls `showData`, which rebuilds the widget list from the current value.
 * Pull-to-refresh posts the payment id to the view model's `paymentId`. The view model's `loading`
 * and `error` LiveData drive the refresh spinner and the error dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.MplaDetailViewModel
import cz.jalmevel.cityguide.widget.MPLAImageTextWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class MplaDetailFragment : SectionWidgetFragment() {
    companion object {
        /**
         * The payment is stored under `DATA`; both `onCreate` and `refresh` read it back from
         * there.
         */
        fun newInstance(data: MPLAPaymentRes): MplaDetailFragment = MplaDetailFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable(DATA, data)
            }
        }

        val DATA = "DATA"
    }

    val mpladetailViewModel by lazy {
        ViewModelProvider(this).get(MplaDetailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Přehled parkování"
        // Each observer uses the fragment as its lifecycle owner, so updates arrive only while the
        // fragment is active.
        mpladetailViewModel.loading?.observe(this) {
            w.swipeLayout?.isRefreshing = it
        }
        w.swipeToRefresh {
            refresh()
        }
        mpladetailViewModel.error?.observe(this) {
            it?.let { showError(it) }
        }
        mpladetailViewModel.paymentResVal?.observe(this) {
            it?.let { showData() }
        }

        // `postValue` delivers the value later on the main thread, where the observer above calls
        // `showData`; a missing argument posts null, and the observer then does nothing.
        mpladetailViewModel.paymentResVal.postValue(arguments?.getParcelable(DATA))
    }

    fun showError(error: MPError) {
        context?.showOkDialog(error.title ?: "", error.subtitle ?: "")
    }

    fun refresh() {
        // The id always comes from the original arguments, not from the value currently shown; if
        // there is no id, nothing is posted and the spinner is not changed here.
        arguments?.getParcelable<MPLAPaymentRes>(DATA)?.id?.let {
            mpladetailViewModel.paymentId.postValue(it)
        }
    }

    override fun showData() {
        // Nothing is rendered until `paymentResVal` holds a value.
        mpladetailViewModel.paymentResVal.value?.let {
            val listData = MyDynamicWidgetListModel()

            listData.add(
                W.departsDepartsHeader("Pro znovu načtení aktuálního přehledu potáhněte směrem dolů. " +
                    "Za úspěšnou platbu parkovného je považován stav \"Zaplaceno\". Detailní informace o úspěšné platbě jsou odeslány " +
                    "na Váš email."))

            listData.add(W.baseTextWidget(it.text ?: ""))
            listData.add(MPLAImageTextWidget().also { widget ->
                widget.text = "${it.amount ?: ""} ${it.currency ?: ""}"
                widget.iconRes = R.drawable.penize
            })
            listData.add(MPLAImageTextWidget().also { widget ->
                widget.text = CityguideDateUtils.getFormattedDate(MpDates(it.paidFrom, it.paidTill))
                widget.iconRes = R.drawable.hodiny
            })
            listData.add(MPLAImageTextWidget().also { widget ->
                when (it.status) {
                    "unpaid" -> {
                        widget.text = "Neúspěšná platba"
                        widget.iconRes = R.drawable.neuspech

                        widget.textColor = Color.parseColor("#cb2020")
                    }
                    "pending" -> {
                        widget.text = "Platba čeká na dokončení"
                        widget.iconRes = R.drawable.nacitani

                        widget.textColor = Color.parseColor("#f2c026")
                    }
                    "paid" -> {
                        widget.text = "Zaplaceno"
                        widget.iconRes = R.drawable.zatrzeno

                        widget.textColor = Color.parseColor("#519d2f")
                    }
                    else -> {
                        widget.text = "Neznámý stav"
                        widget.iconRes = R.drawable.pozor

                        widget.textColor = Color.parseColor("#f2c026")
                    }
                }
            })

            // The adapter gets the whole new list, which replaces what was shown before.
            w.adapter?.updateData(listData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
