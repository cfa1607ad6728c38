package cz.jalmevel.cityguide.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view of the login and card pairing pages. */
class LiveWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr)
