/*
 * Downloads a payload of type T from a URL that is read once from updateContentUrlLiveData, then
 * stores it through saveResponseToDB on a background thread. Subclasses supply the URL source, the
 * fallback URL, the network call that returns a LiveData of ApiResponse, and the persistence step.
 * Each entry point observes the URL LiveData once and then observes the call's LiveData once, so
 * it handles only one result. The three entry points differ in how the URL is chosen and how
 * results reach the caller. A 404 error opens a dialog that sends the user to the app's store
 * listing.
 */
package cz.jalmevel.et_importer.data

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cz.jalmevel.et_importer.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import pl.gumyns.retrofit_progress.ProgressListener
import timber.log.Timber

abstract class PreparatorRepository<T> {

    abstract val updateContentUrlLiveData: LiveData<String>
    abstract val defaultUrl: String
    /**
     * Called with the final URL and an optional progress listener. Every entry point observes only
     * the first response from the returned LiveData.
     */
    abstract val importLiveDataCall: (url: String, progressListener: ProgressListener?) -> LiveData<ApiResponse<T>>
    /**
     * Every success path calls this from a background thread.
     */
    abstract fun saveResponseToDB(response: T)

    /**
     * The default does nothing. importSilently calls it with text such as "url -> OK".
     */
    open fun showDebugNotif(status: String) {}

    fun importSilently() {
        // Posting to the main looper means both observations below are registered on the main
        // thread, even when importSilently is called from a worker thread.
        Handler(Looper.getMainLooper()).post {
            updateContentUrlLiveData.observeOnce(Observer { updateUrlTmp ->

                val url = if (updateUrlTmp.isNullOrBlank()) defaultUrl else updateUrlTmp
                // A null, empty or whitespace-only update URL falls back to defaultUrl.
                Timber.i("Silent update started from $url")

                // Passes a listener that ignores progress rather than null, since there is no UI
                // to update.
                importLiveDataCall.invoke(url, ProgressListener { bytes, contentLength -> })
                    .observeOnce(Observer { response ->

                        val status = when (response) {
                            is ApiSuccessResponse -> {
                                // The deferred result is never awaited. The status becomes "OK" as
                                // soon as the download succeeds, before the save finishes, and a
                                // save exception is only logged.
                                GlobalScope.async(POOL) {
                                    try {
                                        saveResponseToDB(response.body)
                                    } catch (e: Exception) {
                                        Timber.e(e, "Silent update failed to save response from $url")
                                    }
                                }
                                "OK"
                            }
                            is ApiErrorResponse -> response.errorMessage
                            is ApiEmptyResponse -> "EMPTY"
                        }
                        Timber.i("Silent update finished with status: $status")
                        // Runs for every outcome, including error messages and "EMPTY".
                        showDebugNotif("$url -> $status")
                    })
            })
        }
    }

    fun import(
        activity: Activity,
        doAfter: (errorCode: Int?, errorMessage: String?) -> Unit,
        onSuccess: (response: T) -> Unit,
        progressListener: ProgressListener? = null
    ) {
        updateContentUrlLiveData.observeOnce(Observer { updateUrlTmp ->

            val url = if (updateUrlTmp.isNullOrBlank()) defaultUrl else updateUrlTmp

            importLiveDataCall.invoke(url, progressListener)
                .observeOnce(Observer { response ->
                    when (response) {
                        is ApiSuccessResponse -> {
                            // Saving and then onSuccess both run on the background thread.
                            // doAfter(null, null) signals success and runs on the UI thread only
                            // after both have returned.
                            doAsync {
                                saveResponseToDB(response.body)
                                onSuccess.invoke(response.body)
                                uiThread {
                                    doAfter.invoke(null, null)
                                }
                            }
                        }
                        is ApiErrorResponse -> {
                            // handleKnownErrors runs first, so a 404 dialog can already be showing
                            // when doAfter receives the error.
                            handleKnownErrors(activity, response.errorCode, response.errorMessage)
                            doAfter.invoke(response.errorCode, response.errorMessage)
                        }
                        is ApiEmptyResponse -> {
                            // An empty response reaches the caller the same way as a success, with
                            // both arguments null, but nothing is saved.
                            doAfter.invoke(null, null)
                        }
                    }
                })
        })
    }

    fun importCustomUrl(
        url_: String,
        activity: Activity,
        doAfter: (errorCode: Int?, errorMessage: String?) -> Unit,
        onSuccess: (response: T) -> Unit,
        progressListener: ProgressListener? = null,
        useUpdateUrl: Boolean = false
    ) {
        // url_ is used unless it is blank and useUpdateUrl is true. In that case the update URL is
        // used, or "" if it is null. defaultUrl is never used here, so url_ = "" with useUpdateUrl
        // = false passes "" straight to the call.
        updateContentUrlLiveData.observeOnce(Observer { updateContentUrlTmp ->

            val fianlUrl =
                if (url_.isBlank() && useUpdateUrl) updateContentUrlTmp
                    ?: "" else url_

            importLiveDataCall.invoke(fianlUrl, progressListener)
                .observeOnce(Observer { response ->
                    when (response) {
                        is ApiSuccessResponse -> {
                            doAsync {
                                saveResponseToDB(response.body)

                                // Unlike in import, doAfter is posted to the UI thread before
                                // onSuccess runs, so the two callbacks may overlap.
                                uiThread {
                                    doAfter.invoke(null, null)
                                }
                                onSuccess.invoke(response.body)
                            }
                        }
                        is ApiErrorResponse -> {
                            handleKnownErrors(activity, response.errorCode, response.errorMessage)
                            doAfter.invoke(response.errorCode, response.errorMessage)
                        }
                        is ApiEmptyResponse -> {
                            doAfter.invoke(null, null)
                        }
                    }
                })
        })
    }

    /**
     * Only errorCode 404 triggers an action. Any other code, including null, does nothing.
     */
    fun handleKnownErrors(activity: Activity, errorCode: Int?, errorMessage: String) {

        when (errorCode) {
            404 -> showUpdateDialog(activity)
        }
    }

    companion object {

        fun showUpdateDialog(
            activity: Activity,
            title: String? = null,
            text: String? = null
        ) {
            // Skips the dialog when the activity is already finishing.
            if (activity.isFinishing)
                return

            AlertDialog.Builder(activity)
                .setTitle(title ?: "")
                .setMessage(text ?: appContext.getString(R.string.update_in_store_IM))
                .setPositiveButton(appContext.getString(R.string.update_IM)) { dialog, which ->

                    val appPackageName = activity.packageName.replace(".debug", "")
                    // ".debug" is removed from the package name so that debug builds open the
                    // release listing. The market: URI is tried first, and the web store URL is
                    // used when no activity can handle it.
                    try {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                            )
                        )

                    } catch (anfe: ActivityNotFoundException) {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            )
                        )
                    }

                }
                .setNegativeButton(appContext.getString(R.string.later_IM)) { dialog, which -> }
                .show()
        }
    }
}
