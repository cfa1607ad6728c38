package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.viewModel.EshopCustomPaymentViewModel
import cz.jalmevel.cityguide.viewModel.EshopDetailViewModel
import cz.jalmevel.cityguide.widget.EshopPaymentWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

/**
 * An item of the e-shop (MainActivity.navigateToShop: a shop link, a push's shop item): its name, text and
 * price and a button, once the device has a NIA registration (the NIA login, EshopRegistrationFragment, opens
 * first when it has none). An item that asks for the national identity is bought; another is paid by its amount and
 * variable symbol. Below: the payment that made and the payments made so far.
 */
class EshopDetailFragment : BaseDynamicWidgetFragmentV2(), IEshopRegistrationDelegate {
    companion object {
        private const val ID = "ID"
        private const val TITLE = "TITLE"

        fun newInstance(id: String, title: String?) = EshopDetailFragment().apply { arguments = bundleOf(ID to id, TITLE to title) }
    }

    private val eshopDetailViewModel by lazy { ViewModelProvider(this)[EshopDetailViewModel::class.java] }
    private val paymentsViewModel by lazy { ViewModelProvider(this)[EshopCustomPaymentViewModel::class.java] }

    /** The payment the last purchase or payment made. */
    private var payment: EshopPayment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = arguments?.getString(TITLE) ?: getString(R.string.eshop)
        eshopDetailViewModel.eshopItem.observe(this) { showData() }
        // The e-shop's calls log in with the device's NIA registration (EshopInterceptor): without one the item loads after the NIA login.
        eshopDetailViewModel.eshopRes.observe(this) { if (it.status != Status.LOADING && it.data == null && NiaPrefs.niaRegRes == null) EshopRegistrationFragment.showDialog(childFragmentManager) }
        eshopDetailViewModel.refreshing.observe(this) { if (it) showLoading() else hideLoading() }
        paymentsViewModel.payments.observe(this) { showData() }
        eshopDetailViewModel.eshopId.value = arguments?.getString(ID)
        paymentsViewModel.loadData.value = true
    }

    override fun showData() {
        val item = eshopDetailViewModel.eshopItem.value ?: return
        val model = MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget(item.title ?: ""))
        item.description?.let { model.add(W.baseTextWidget(it)) }
        model.add(W.baseTextWidget(getString(R.string.eshop_price_INT_ARG, item.amount ?: 0)))
        model.add(RoundedButtonWidget().apply {
            text = getString(if (item.niaRequired == true) R.string.eshop_buy else R.string.eshop_pay)
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            roundRadiusPx = getDp(30f)
            setOnClickListener { if (item.niaRequired == true) buy(item) else pay(item) }
        })
        payment?.let { model.add(EshopPaymentWidget().apply { payment = it; showPaymentId = true }) }
        paymentsViewModel.payments.value?.takeIf { it.isNotEmpty() }?.let { payments ->
            model.add(W.detailHeaderWidget(R.string.eshop_payments))
            payments.forEach { model.add(EshopPaymentWidget(it.paymentId).apply { payment = it; showPaymentId = true }) }
        }
        w.adapter?.updateData(model)
    }

    private fun buy(item: EshopItem) {
        if (NiaPrefs.niaRegRes == null) return EshopRegistrationFragment.showDialog(childFragmentManager)
        NiaRepository.buy(item.id).observeOnceWhenFinished(this) { paid(it) }
    }

    /** The purchase, or the item's loading, goes on once the device is registered (not after a cancelled or refused login). */
    override fun registrationDone() {
        if (NiaPrefs.niaRegRes != null) eshopDetailViewModel.eshopItem.value?.let { buy(it) } ?: eshopDetailViewModel.eshopId.run { value = value }
    }

    private fun pay(item: EshopItem) =
        NiaRepository.pay(item.amount ?: 0, item.variableSymbol ?: "").observeOnceWhenFinished(this) { paid(it) }

    private fun paid(res: Resource<EshopBuyRes>) {
        if (res.status == Status.LOADING) return showLoading()
        hideLoading()
        if (res.status == Status.SUCCESS) {
            payment = res.data?.payment
            paymentsViewModel.loadData.value = true
            showData()
        } else {
            val error = ErrorUtils().errorFromJson(res.message)?.error
            context?.showOkDialog(error?.title ?: getString(R.string.chyba), error?.msg ?: getString(R.string.unknown_error))
        }
    }
}
