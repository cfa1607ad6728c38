/*
 * A link span that first offers its url and toolbar colour to the optional fnc handler, and stops
 * there if the handler returns true. Otherwise, tel: links start a phone call intent, mailto:
 * links start an email intent, and any other link opens through ChromeTabUtils with the toolbar
 * colour. Any Throwable that escapes these branches shows a short generic failure toast.
 */
package cz.jalmevel.et_kutils

import android.text.style.URLSpan
import android.view.View
import android.widget.Toast

/**
 * Odkaz pro TextView u kterého dokážu reagovat na odkliknutí
 */
class SafeURLSpan(url: String, val toolbarColor: Int, val fnc: ((String,Int) ->Boolean)? = null) : URLSpan(url) {
    override fun onClick(widget: View) {
        val url = url
        try {
            // nejdříve se zeptám vlastníka, co se má provést
            if(fnc?.invoke(url, toolbarColor) == true)
                // Only an explicit true stops here: a null handler or a false result falls through
                // to the default handling.
                return
            // speciální případy, nebo prostě jen defaultní otevrení
            when {
                url.startsWith("tel:") -> {
                    // Telefonní číslo
                    try {
                        // For "tel:123" this yields "123".
                        val number = url.substring("tel:".length)
                        IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(number))
                    } catch (e: Throwable) {
                        // If showing the invalid-number toast fails too, the generic failure
                        // message is tried instead.
                        try {
                            val msg = appContext.getString(R.string.invalid_number_kutils)
                            val toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        } catch (e: Throwable) {
                            val msg = appContext.getString(R.string.failed_to_open_target_kutils)
                            val toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }

                    }

                }
                url.startsWith("mailto:") -> { //Email
                    try {
                        val mail = url.substring("mailto:".length)
                        IntentUtils.startSafe(appContext, IntentUtils.sendEmail(mail))
                    } catch (ignored: Exception) {
                    }

                }
                else -> {
                    ChromeTabUtils.launch(url, toolbarColor)
                }
            }
        } catch (e: Throwable) {
            // Catches failures from the handler, the Chrome tab launch and the nested branches
            // alike.
            val toast = Toast.makeText(appContext,appContext.getString(R.string.failed_to_open_target_kutils),Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
