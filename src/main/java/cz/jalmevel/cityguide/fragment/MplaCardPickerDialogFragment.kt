/*
 * Shows a dialog whose WebView loads a permission link fetched from `MPLARepository` for the
 * signed-in user's email, then waits for the page to navigate to a link carrying a `handleid`.
 * `onCreateDialog` attaches the WebView client in `setWebview` before `loadData` requests the
 * link, so the interception is in place before any URL is loaded. When the intercepted URL yields
 * a handle id, it is saved to `CityguidePrefs` and passed to the parent fragment if that parent
 * implements `MplaCardPickerDialogFragmentDelegate`, and the dialog closes. Repository errors
 * close the dialog and show a message dialog instead.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished

class MplaCardPickerDialogFragment : DialogFragment() {
    companion object {
        fun showDialog(childFragmentManager: FragmentManager) {
            val dialogFrag = MplaCardPickerDialogFragment()
            // Show a single dialog instance in the given FragmentManager
            val ft = childFragmentManager.beginTransaction()
            // The same tag is passed to `show` below, so a second call while the dialog is still
            // attached returns without adding another instance.
            val prev = childFragmentManager.findFragmentByTag("dialog_mpla_card_picker")
            if (prev != null) {
                //it is shown already
                return
            }
            // Show the dialog.
            dialogFrag.show(ft, "dialog_mpla_card_picker")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.fragment_mpla_card_picker, null)

        // This must run before `loadData`, because the client installed there is what catches the
        // redirect carrying the handle id.
        setWebview(layout)

        loadData(layout)

        // clear WebView cookies
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        return builder
            .setView(layout)
            .setCancelable(false)
            .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.cancel)) { dialog, _ ->
                dialog?.dismiss()
            }
            .create()
    }

    fun loadData(view: View) {
        // The WebView is sized to 90 percent of the screen height, so a 2000 px screen gives 1800
        // px.
        val height = appContext.resources.displayMetrics.heightPixels
        val webviewParams = view.findViewById<LiveWebView>(R.id.webView)!!.layoutParams
        webviewParams.height = (height * 0.9).toInt()
        view.findViewById<LiveWebView>(R.id.webView)!!.layoutParams = webviewParams

        // A missing email is sent as an empty string.
        MPLARepository.getPermissionLink(FirebaseAuthUtils.getEmail() ?: "", false).observeOnceWhenFinished(this) {
            // The loading overlay is visible only while the status is LOADING and is hidden for
            // every other status.
            visible(view.findViewById<FrameLayout>(R.id.loadingFrameLayout), it.status == Status.LOADING)
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    // If the result has no link, the WebView stays empty with the overlay hidden.
                    it.data?.link?.let { it1 ->
                        view.findViewById<LiveWebView>(R.id.webView)?.loadUrl(it1)
                    }

                }
                Status.ERROR_CONNECTION -> {
                    dialog?.dismiss()
                    context?.showOkDialog(appContext.getString(R.string.internet_connection_error), appContext.getString(R.string.check_internet_connection))
                }
                else -> {
                    dialog?.dismiss()
                    // `it.message` is parsed as an MPLA error; if parsing gives null or there is
                    // no error text, a generic unknown-error message is shown instead.
                    TypeConvertors().mplaErrorFromJson(it.message)?.error?.let { it1 ->
                        context?.showOkDialog(appContext.getString(R.string.chyba), it1)
                    } ?: context?.showOkDialog(appContext.getString(R.string.chyba), appContext.getString(R.string.unknown_error))
                }
            }
        }
    }

    fun setWebview(view: View) {

        view.findViewById<LiveWebView>(R.id.webView)?.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    when {
                        // Both substrings may appear anywhere in the URL text; a null request
                        // turns into the string "null", which matches neither.
                        request?.url.toString().contains("page.link") && request?.url.toString().contains("handleid") -> {
                            request?.url?.let {
                                val linkUrl = it.getQueryParameter("link")
                                if (linkUrl != null) {
                                    val handleid = Uri.parse(linkUrl).getQueryParameter("handleid")
                                    // This is written even when no handle id is found, so a null
                                    // replaces any earlier stored value.
                                    CityguidePrefs.mplaHandleId = handleid
                                    handleid?.let {
                                        (parentFragment as? MplaCardPickerDialogFragmentDelegate)?.cardCreated(it)
                                    }
                                    // If the URL has no `link` parameter, execution skips this
                                    // dismiss and the dialog stays open.
                                    dialog?.dismiss()
                                }
                            }
                            // Returning true stops the WebView from loading the matched URL in
                            // every case on this branch.
                            return true
                        }
                        else -> {
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
        }
        view.findViewById<LiveWebView>(R.id.webView)?.settings?.apply {
            // Scripts on the loaded page run only because JavaScript is switched on here.
            javaScriptEnabled = true
        }
    }
}
