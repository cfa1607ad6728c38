/*
 * Shows a payment screen: a QR code image with a share button, then text lines for the account,
 * the variable symbol, the amount and the message. The payment comes either straight from the
 * arguments, with an optional local QR image path, or as a guid that is looked up through the
 * attribute DAO and decoded from JSON. onAttach copies the arguments into fields, showData picks
 * the source, and prepareWidgets builds the widget list and hands it to the adapter. When there is
 * no local image path, the image is loaded from a generator URL built by getQrUUrl.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidgetWithButton
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class QrCodeFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        private const val ITEM_GUID = "ITEM_GUID"
        private const val PAYMENT_INFO = "PAYMENT_INFO"
        private const val QR_CODE_PATH = "QR_CODE_PATH"
        /**
         * Only the guid is stored, so showData has to load the payment from the database.
         */
        fun newInstance(guid : Long): QrCodeFragment {
            val fragment = QrCodeFragment()
            val bundle = Bundle()
            bundle.putLong(ITEM_GUID, guid)
            fragment.arguments = bundle
            return fragment
        }
        /**
         * The payment is read back in onAttach with getSerializable, and a null path is stored as
         * null, which selects the generator URL later.
         */
        fun newInstance(paymentInfo : PaymentInfo, qrCodePath : String?): QrCodeFragment {
            val fragment = QrCodeFragment()
            fragment.arguments = bundleOf(
                PAYMENT_INFO to paymentInfo,
                QR_CODE_PATH to qrCodePath
            )
            return fragment
        }
    }

    override var sectionTitle: String = "Platba"
    private var guid : Long? = null
    private var paymentInfo : PaymentInfo? = null
    private var qrCodePath : String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getLong returns 0 when the key is missing, so guid is non-null whenever arguments exist,
        // even on the payment path; showData therefore checks paymentInfo first.
        guid = arguments?.getLong(ITEM_GUID)
        paymentInfo = arguments?.getSerializable(PAYMENT_INFO) as? PaymentInfo
        qrCodePath = arguments?.getString(QR_CODE_PATH)
    }

    override fun showData() {
        super.showData()
        val payment = paymentInfo
        val qrPath = qrCodePath
        if (payment != null) {
            prepareWidgets(payment, qrPath)
        } else {
            guid?.let { attrGuid ->
                App.database.attributeDao().getAttributeByGuid(attrGuid).observe(viewLifecycleOwner) {
                    // A missing row or JSON that does not decode returns quietly and leaves the
                    // current list on screen.
                    val payment = TypeConvertors().paymentFromJson(it?.value) ?: return@observe
                    prepareWidgets(payment, it.path?.value)
                }
            }
        }
    }

    private fun prepareWidgets(payment : PaymentInfo, qrCodePath : String?) {
        val wList = MyDynamicWidgetListModel()

        // Both QR branches and getQrUUrl need the account, and the amount line needs the amount,
        // so a payment missing either shows only an error text.
        if (payment.account == null || payment.amount == null) {
            wList.add(TextWidget().apply {
                text = appContext.getString(R.string.error)
            })
        } else {
            // QR code
            if (qrCodePath != null) {
                // If the path gives no file, the image url stays unset and the share button does
                // nothing.
                val file = PreparatorUtils.getLocalFileFromPath(qrCodePath)
                wList.add(ImageWidgetWithButton().apply {
                    file?.absolutePath?.let { this.url = it }
                    heightPx = 600
                    widthPx = 600
                    buttonRes = R.drawable.ic_share
                    setOnClickListener {
                        file?.let { file ->
                            ShareImage(requireActivity(), file).execute()
                        }
                    }
                })
            } else {
                // With no local image, the QR code is fetched from the server's generator.
                val qrUrl = getQrUUrl(payment)
                wList.add(ImageWidgetWithButton().apply {
                    this.url = qrUrl
                    heightPx = 600
                    widthPx = 600
                    buttonRes = R.drawable.ic_share
                    setOnClickListener {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        // Only the URL is shared here, as plain text, whereas the local-file
                        // branch shares the image itself.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, qrUrl)
                        sendIntent.type = "text/plain"
                        val shareIntent = Intent.createChooser(sendIntent, null)
                        startActivity(shareIntent)
                    }
                })
            }

            wList.add(TextWidget().apply {
                text = appContext.getString(R.string.account_number_title, payment.account)
            })
            // The variable symbol and message lines are optional and are skipped when null or
            // blank.
            if (!payment.variableSymbol.isNullOrBlank()) {
                wList.add(TextWidget().apply {
                    text = appContext.getString(R.string.vs_title, payment.variableSymbol)
                })
            }
            wList.add(TextWidget().apply {
                text = appContext.getString(R.string.amount_title, payment.amount.toString())
            })
            if (!payment.message.isNullOrBlank()) {
                wList.add(TextWidget().apply {
                    text = appContext.getString(R.string.message_title, payment.message)
                })
            }
        }
        // The new list replaces the adapter's data in one call; if the adapter is null, the screen
        // does not change.
        w.adapter?.updateData(wList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds the generator URL from the payment shown (the paymentInfo field is null on the guid path) and expects its account to be non-null,
     * as prepareWidgets checks before calling. An account "123456789/0800" gives
     * accountNumber=123456789 and bankCode=0800; without a slash, bankCode is left out.
     */
    private fun getQrUUrl(paymentInfo: PaymentInfo?): String {
        val mAccountNumber = paymentInfo!!.account
        // Only the first two parts of the split are used, so any text after a second slash is
        // dropped.
        val mArray = mAccountNumber?.split("/") ?: emptyList()

        val mPaylibo = appContext.getString(R.string.server_base_url) + "paylibo/generator/czech/image?"

        // The currency is always CZK and the requested image size is always 200.
        val mEndPatern = "&currency=%s&size=200"

        return StringBuilder()
            .append(mPaylibo)
            .append("&accountNumber=${Uri.encode(mArray[0])}")
            .append(if (mArray.size > 1) "&bankCode=${Uri.encode(mArray[1])}" else "")
            .append("&amount=${paymentInfo!!.amount}")
            .append(if (!paymentInfo!!.message.isNullOrBlank()) "&message=${Uri.encode(paymentInfo!!.message)}" else "")
            .append(if (!paymentInfo!!.variableSymbol.isNullOrBlank()) "&vs=${Uri.encode(paymentInfo!!.variableSymbol)}" else "")
            .append(String.format(mEndPatern, "CZK"))
            .toString()
    }
}
