/*
 * Shows a chosen file's name in a text field and turns the held Uri into a java.io.File. bind
 * takes the text from name, or else from the content resolver's display name. getFile reuses that
 * lookup to name a copy of content-scheme data in the app cache, while other Uris are converted
 * directly.
 */
package cz.jalmevel.cityguide.widget

import android.database.Cursor
import android.net.Uri
import android.view.View
import androidx.core.net.toFile
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_file.view.*
import java.io.File
import java.io.FileOutputStream

class FileWidget(idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L, idString) {

    override val viewLayoutId: Int = R.layout.widget_file

    var uri: Uri? = null
    var name: String? = null
    var hint: String? = null
    var textValue: String? = null
    var onCloseClickListener: View.OnClickListener? = null

    override fun bind(holder: DynamicViewHolder) {
        val root = holder.itemView
        uri?.also {
            // An explicit name wins; otherwise the resolver is queried again on every bind.
            textValue = name ?: fileName(it)

            root.textInputEditText.setText(textValue)
        }?: run {
            // A null uri clears any text left over in a reused view.
            textValue = null
            root.textInputEditText.setText(textValue)
        }

        root.textInputEditText.hint = hint
        root.deleteImageView.visible(onCloseClickListener != null)
        root.deleteImageView.setOnClickListener(onCloseClickListener)
        root.button.apply {
            visible()
            setOnClickListener(onClickListener)
        }
    }

    fun fileName(uri: Uri): String {
        // Only the display-name column is requested; a null cursor and a cursor with zero rows
        // both give an empty string.
        val cur: Cursor? = appContext.contentResolver.query(uri, arrayOf("_display_name"), null, null, null)
        cur.use {
            if (it?.moveToFirst() == true) {
                return it.getString(0)
            }
        }
        return ""
    }

    fun getFile() : File? {
        uri?.also {
            if (uri?.scheme == "content") {
                val pdfBytes: ByteArray? = appContext.contentResolver?.openInputStream(it)?.use { input -> input.readBytes() }
                // Only the last path segment of the reported name is used, so the copy stays inside the cache dir
                val file = File(appContext.cacheDir, File(fileName(it)).name)
                // An empty display name makes the path resolve to the cache directory itself, so
                // nothing is written.
                if (file == appContext.cacheDir) {
                    return null
                }
                if (file.exists()) {
                    file.delete()
                }
                try {
                    // If the stream could not be opened, pdfBytes is null, so the assertion throws
                    // and is caught the same way as a write failure.
                    FileOutputStream(file.path).use { fos -> fos.write(pdfBytes!!) }
                } catch (e: Exception) {
                    return null
                }
                return file
            } else {
                return it.toFile()
            }
        }
        return null
    }
}
