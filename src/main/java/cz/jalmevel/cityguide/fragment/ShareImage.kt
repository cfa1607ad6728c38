package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import cz.jalmevel.cityguide.R
import java.io.File

/** Shares a picture of the app's files (a payment's QR code) through the app's FileProvider. */
class ShareImage(private val activity: Activity, private val file: File) {
    fun execute() {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_dialog_chooser_title)))
    }
}
