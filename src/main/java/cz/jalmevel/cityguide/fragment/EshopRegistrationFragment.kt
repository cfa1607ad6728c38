/*
 * Runs an interactive OAuth2 login inside a web view shown in a dialog, then registers the app
 * with a server through an encrypted envelope once the login redirects to the service provider
 * base URL. showDialog adds the dialog under a fixed tag. onCreateDialog inflates the layout and
 * installs the WebViewClient through setWebview. loadData then either loads the login URL with
 * cookies cleared or restores the web view state saved in onSaveInstanceState, depending on the
 * "SAVED" flag. On successful registration the decrypted reply and a freshly generated RSA key
 * pair are stored in NiaPrefs, and the parent fragment is told through registrationDone.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaRegisterReq
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CipherData
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

import java.net.URLEncoder

class EshopRegistrationFragment : DialogFragment() {
    var rootView: View? = null

    /**
     * Keeps the bundle given to onCreateDialog so loadData can choose between restoring the web
     * view and loading the login page fresh.
     */
    var savedInstanceState: Bundle? = null

    /**
     * Resolved from the parent fragment on every read. It is null when the host is not a fragment
     * implementing the interface, and then the completion callbacks are skipped.
     */
    val delegate: IEshopRegistrationDelegate?
        get() {
            return parentFragment as? IEshopRegistrationDelegate
        }

    companion object {
        fun showDialog(childFragmentManager: FragmentManager) {
            val ft = childFragmentManager.beginTransaction()

            // If a dialog with this tag already exists, the method returns without committing the
            // transaction begun above, so repeated calls show at most one dialog.
            val prev = childFragmentManager.findFragmentByTag("dialog_login")
            if (prev != null) {
                return
            }
            val newFragment = EshopRegistrationFragment()

            newFragment.show(ft, "dialog_login")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        this.savedInstanceState = savedInstanceState

        val inflater = requireActivity().layoutInflater;
        val view = inflater.inflate(R.layout.fragment_registration_eshop, null)
        // setWebview must run before loadData so the WebViewClient is in place before the first
        // page loads or a saved page is restored.
        setWebview(view)
        rootView = view

        loadData(view)

        // Cookies are cleared on dialog creation, except when WebView state is being
        // restored.
        if (savedInstanceState?.getBoolean("SAVED") != true) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        // The dialog cannot be dismissed by back press or an outside touch. Besides registration
        // finishing, the negative button is the only way out, and it still reports
        // registrationDone.
        return AlertDialog.Builder(requireActivity(), R.style.RegistrationNiaDialogTheme)
            .setView(view)
            .setCancelable(false)
            .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.cancel)) { dialog, _ ->
                delegate?.registrationDone()
                dialog?.dismiss()
            }
            .create()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadData(view: View) {
        var params = view.findViewById<LinearLayoutCompat>(R.id.contentFrameLayout).layoutParams
        // Sizes the content to 90% of screen height and 95% of screen width. For example, a
        // 2000×1080 px display gives 1800 px by 1026 px.
        params.height = (appContext.resources.displayMetrics.heightPixels * 0.9).toInt()
        params.width = (appContext.resources.displayMetrics.widthPixels * 0.95).toInt()
        view.findViewById<LinearLayoutCompat>(R.id.contentFrameLayout).layoutParams = params
        val url = interactiveLoginUrl()

        view.findViewById<LiveWebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        view.findViewById<LiveWebView>(R.id.webView)?.settings?.domStorageEnabled = true
        println("isStateSaved: ${savedInstanceState?.getBoolean("SAVED")}")
        println("isStateSaved: $isStateSaved")
        // Loads the page fresh on first creation, or whenever the bundle lacks SAVED=true. It
        // restores only after onSaveInstanceState has written the flag.
        if (savedInstanceState == null || savedInstanceState?.getBoolean("SAVED") != true) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()

            view.findViewById<LiveWebView>(R.id.webView)?.loadUrl(url)
        } else {
            // Reads the same bundle that onSaveInstanceState handed to saveState.
            view.findViewById<LiveWebView>(R.id.webView)?.restoreState(savedInstanceState!!)
        }
    }

    fun showLoading() {
        rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout)?.visible(true)
    }

    fun hideLoading() {
        rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout)?.visible(false)
    }

    fun setWebview(v: View) {
        // Steps back through the web view's own history. The button is shown only when that
        // history exists, as set in onPageFinished.
        v.findViewById<ImageButton>(R.id.backButton)?.setOnClickListener {
            v.findViewById<LiveWebView>(R.id.webView)?.goBack()
        }
        v.findViewById<LiveWebView>(R.id.webView)?.apply {
            this.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url?.toString()
                    // Links with these schemes are handed to another app through ACTION_VIEW. Both
                    // branches return true, so the web view never tries to load such a link
                    // itself, even when no app can open it and a toast is shown instead.
                    if (url?.contains("isds://") == true || url?.contains("czeeopauth://") == true) {
                        try {
                            (Intent(Intent.ACTION_VIEW, Uri.parse(url))).apply {
                                startActivity(this)
                            }
                            return true
                        } catch (e: Exception) {
                            toast(appContext, "Nepodařilo se spustit aplikaci.")
                            return true
                        }
                    } else if (url?.startsWith(RC.nia.serviceProviderBaseUrl) == true) {
                        // A redirect to the service provider base URL ends the login. A new RSA
                        // key pair is made for each such redirect: the public key is sent in the
                        // request, and the private key, captured by the observer below, decrypts
                        // the reply.
                        val rsaKeys = CryptoTools.generateRsaKeys()
                        // The token is taken from the redirect's query string and may be null if
                        // the parameter is absent.
                        val accessToken = request?.url?.getQueryParameter("access_token")
                        val req = NiaRegisterReq(
                            accessToken = accessToken,
                            application = NiaApplication(RC.nia.serviceProviderUrl).apply {
                                applicationName = appContext.getString(R.string.app_name)
                            },
                            applicationPublicKey = rsaKeys.publicKeyBase64
                        )

                        val json = TypeConvertors().niaRegisterReqToJson(req)
                        // The request JSON is encrypted with the configured server public key, and
                        // the resulting data and key parts fill the envelope. The !! throws if
                        // encrypt returns null.
                        val cipherData = CryptoTools.encrypt(json ?: "", RC.nia.publicKey)!!
                        val envelope = NiaEnvelope(
                            apiVersion = "1.0",
                            data = cipherData.dataBase64,
                            key = cipherData.keyBase64
                        )

                        val result: LiveData<Resource<NiaEnvelope>> =
                            NiaRepository.registrationNIA(envelope)
                        // The observer is bound to this fragment's lifecycle. Each status update
                        // shows loadingFrameLayout2 only while the status is LOADING.
                        result.observe(this@EshopRegistrationFragment, Observer { resource ->
                            val status = resource.status
                            this@EshopRegistrationFragment.rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout2)
                                ?.visible(status == Status.LOADING)
                            when (status) {
                                Status.SUCCESS -> {
                                    // The reply's data and key are decrypted with the private key
                                    // generated for this same request and then parsed into the
                                    // registration result.
                                    var niaRegRes = lets(resource.data?.data, resource.data?.key) { data, key ->
                                        val jsonData = CryptoTools.decrypt(CipherData(
                                            data, key),
                                            rsaKeys.privateKeyBase64)
                                        TypeConvertors().niaRegisterResFromJson(jsonData)
                                    }
                                    // Prefs are written only when a parsed result exists, yet
                                    // registrationDone and dismiss below run in either case.
                                    niaRegRes?.let {
                                        NiaPrefs.niaRegRes = it
                                        NiaPrefs.privateKey = rsaKeys.privateKeyBase64
                                        NiaPrefs.publicKey = rsaKeys.publicKeyBase64
                                    }
                                    delegate?.registrationDone()
                                    dialog?.dismiss()
                                }
                                Status.LOADING -> {}
                                else -> {
                                    // Any status other than SUCCESS or LOADING shows an error
                                    // dialog. Its button dismisses the registration dialog, but
                                    // registrationDone is not called on this path.
                                    this@EshopRegistrationFragment.context?.showOkDialog("Chyba", "Nepodařilo se přihlásit, zkuste to prosím později.") { _, _ ->
                                        dialog?.dismiss()
                                    }
                                }
                            }
                        })

                        // Returning true keeps the web view from loading the redirect target while
                        // the registration request runs.
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Hides the loading overlay after every page load and shows the back button
                    // only when the web view can go back.
                    this@EshopRegistrationFragment.rootView?.findViewById<ImageButton>(R.id.backButton)?.visible(view?.canGoBack() == true)
                    hideLoading()
                    super.onPageFinished(view, url)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    super.onReceivedSslError(view, handler, error)
                }

            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag is written before saveState so that a recreated dialog restores this page
        // instead of clearing cookies and reloading the login.
        outState.putBoolean("SAVED", true)
        rootView?.findViewById<LiveWebView>(R.id.webView)?.saveState(outState)
        println("XXXX onSaveInstanceState $Companion")
    }

    fun interactiveLoginUrl(): String {
        // Builds an authorization-code request with the openid scope. client_id and redirect_uri
        // are derived from serviceProviderUrl and URL-encoded, so the suffix "/@mobile" is sent as
        // "%2F%40mobile".
        val service = "${RC.nia.loginBaseUrl}/FPSTS/oauth2/authorize" +
                "?response_type=code&scope=openid" +
                "&client_id=${URLEncoder.encode("${RC.nia.serviceProviderUrl}/@mobile", "utf-8")}" +
                "&redirect_uri=${URLEncoder.encode("${RC.nia.serviceProviderUrl}/login_result", "utf-8")}"

        return service
    }
}
