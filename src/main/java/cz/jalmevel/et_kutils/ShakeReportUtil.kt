/*
 * Turns a device shake into a support report by listening to the seismic ShakeDetector for the
 * lifetime of the attached screenshotView. Each shake bumps a counter that a delayed handler
 * clears after TIME_TRASH_HOLD, so reaching SHAKES needs quick successive shakes. A report
 * captures screenshotView into a JPEG in the cache directory, and lastShakeTime blocks another
 * report within the same window. Depending on showDialog, the report goes straight to sendEmail or
 * waits for a yes/no prompt; sendEmail attaches the screenshot through FileProvider, opens an
 * e-mail chooser and then notifies the delegate.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.content.FileProvider
import com.squareup.seismic.ShakeDetector
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date

/**
 * Class for performing shake gesture analysis to send report about application. The shake gesture
 * triggers screenshot and takes some device and application information. If showDialog is set to
 * true, it offers users the option to report application issue.
 *
 * @property screenshotView View captured into the report screenshot
 * @property context Context for Toast
 * @property reportText String report information text
 * @property showDialog boolean determines if alert dialog should be shown
 * @property email String receiver of device and application information
 * @property shakeReportUtilDelegate delegate that is called after the report e-mail chooser is started
 */
class ShakeReportUtil(
    val screenshotView: View,
    val context: Context,
    val reportText: String? = null,
    val showDialog: Boolean = true,
    val email: String = "support@company.example",
    val shakeReportUtilDelegate: IShakeReportUtilDelegate? = null
) : ShakeDetector.Listener {

    companion object {

        /**
         * Number of shakes that must fall inside one TIME_TRASH_HOLD window before a report is
         * started.
         */
        const val SHAKES = 2

        /**
         * Window length in milliseconds, used both for clearing the shake counter and for
         * suppressing a repeated report.
         */
        const val TIME_TRASH_HOLD: Long = 1000 //After ms time is original Shake lost

        /**
         * Captures the view through its drawing cache, which is switched on only for this capture
         * and turned off again before returning.
         */
        fun takescreenshot(v: View): Bitmap {

            v.isDrawingCacheEnabled = true
            v.buildDrawingCache(true)

            val b = Bitmap.createBitmap(v.drawingCache)
            v.isDrawingCacheEnabled = false

            return b
        }

        /**
         * Every call writes the same Report.jpg at JPEG quality 100, so a new report overwrites
         * the previous screenshot. Write errors are swallowed and the File is returned anyway;
         * sendEmail later checks that it exists and is readable before attaching it.
         */
        private fun storeScreenshot(bitmap: Bitmap): File {
            val path: String = appContext.cacheDir.absolutePath + "/Report.jpg"
            var out: OutputStream? = null
            val imageFile = File(path)

            try {
                out = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out!!.flush()
            } catch (e: FileNotFoundException) {
            } catch (e: IOException) {
            } finally {
                try {
                    out?.close()
                } catch (e: Exception) {
                }

            }

            return imageFile
        }

        /**
         * Builds a multi-line text of OS, build, display and package details; the display line is
         * height then width, for example "Display : 1920x1080".
         */
        fun getInfo(context: Context): String {
            val str = StringBuilder()

            str.append("OS Version: ").append(Build.VERSION.RELEASE)
                .append(
                    "\nSDK Version: "
                ).append(Build.VERSION.SDK_INT)
                .append(
                    "\nModel, Product : "
                ).append(Build.MODEL).append(' ').append(Build.PRODUCT)
                .append(
                    "\nDevice : "
                ).append(Build.DEVICE)
                .append(
                    "\nBrand : "
                ).append(Build.BRAND)
                .append(
                    "\nDisplay : "
                ).append(Resources.getSystem().displayMetrics.heightPixels).append('x').append(
                    Resources.getSystem().displayMetrics.widthPixels
                ).append(
                    "\nID : "
                )
                .append(Build.ID)
                .append(
                    "\nType : "
                ).append(Build.TYPE).append("\nVersion code : ").append(
                    context.packageManager
                        .getPackageInfo(context.packageName, 0)
                        .versionCode
                ).append(
                    "\nVersion name : "
                )
                .append(
                    context.packageManager
                        .getPackageInfo(context.packageName, 0)
                        .versionName
                )
                .append(
                    "\nApplication ID : "
                )
                .append(context.packageName).append('\n')

            return str.toString()
        }
    }

    /**
     * Time of the last started report; null until the first one.
     */
    var lastShakeTime: Date? = null
    var shake: Int = 0
    /**
     * These texts are read when the dialog is shown, so assigning them after construction changes
     * the prompt.
     */
    var reportTitle: String = appContext.getString(R.string.report_send_kutils)
    var reportMessage: String = appContext.getString(R.string.report_send_q_kutils)
    var reportCancel: String = appContext.getString(R.string.report_cancel_kutils)

    /**
     * The detector starts right away and is restarted or stopped as screenshotView is attached to
     * or detached from a window.
     */
    init {
        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sd = ShakeDetector(this)
        sd.start(sensorManager)
        screenshotView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                sd.start(sensorManager)
            }

            override fun onViewDetachedFromWindow(v: View) {
                sd.stop()
            }
        })
    }

    /**
     * Example: shakes at 0 ms and 400 ms push the counter to 2 and start a report; the reset
     * posted at 0 ms fires at 1000 ms. Handler() binds to the looper of the thread delivering the
     * shake.
     */
    override fun hearShake() {
        shake++

        Handler().postDelayed({ shake = 0 }, TIME_TRASH_HOLD)

        if (shake >= SHAKES) {
            val time: Date? = lastShakeTime

            // Skips the report if the previous one started less than TIME_TRASH_HOLD ago; the
            // counter is then left for the pending delayed reset to clear.
            if (time != null && time.time > Date().time - TIME_TRASH_HOLD) {
                return
            }

            this.dialog(email, storeScreenshot(takescreenshot(screenshotView)))

            lastShakeTime = Date()
            shake = 0
        }
    }

    private fun dialog(recipient: String, screenshot: File?) {
        if (showDialog) {

            context.showYesNoDialog(
                reportTitle, reportMessage,
                { _, _ -> sendEmail(recipient, screenshot) },
                { _, _ -> toast(context, reportCancel) }
            )

        } else {
            sendEmail(recipient, screenshot)
        }
    }

    /**
     * The body joins the localized intro, getInfo output and reportText, with null reportText
     * adding nothing. The chooser starts only when the screenshot file exists and can be read;
     * otherwise no intent is sent and the delegate is not called.
     */
    private fun sendEmail(recipient: String, screenshot: File?) {

        val subject = appContext.getString(R.string.report_subject_kutils)
        val message =
            appContext.getString(R.string.report_message_kutils) + " " + getInfo(context) + "  \n" + (reportText ?: "")

        val mIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        mIntent.data = Uri.parse("mailto:")
        mIntent.type = "text/plain"

        screenshot?.let {
            if (it.exists() && it.canRead()) {

                val uris = ArrayList<Uri>()
                // The authority string must match the FileProvider authority the app registers, or
                // getUriForFile throws.
                uris.add(
                    FileProvider.getUriForFile(
                        appContext,
                        "cz.jalmevel.et_kutils.fileprovider", screenshot
                    )
                )

                mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                mIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                mIntent.putExtra(Intent.EXTRA_TEXT, message)

                mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                context.startActivity(
                    Intent.createChooser(
                        mIntent,
                        appContext.getString(R.string.chooser_kutils)
                    )
                )

                // Called only after the chooser activity has been started, not after the e-mail is
                // actually sent.
                shakeReportUtilDelegate?.report()
            }
        }
    }
}
