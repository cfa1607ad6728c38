/*
 * Shows a PDF inside the app through PdfRenderer, as a ListView of page images. intentPath packs
 * the title, path, asset name and folder into extras. onCreate resolves a file through pdfFile and
 * opens a renderer over a read-only descriptor; the adapter then draws pages on demand, and
 * onDestroy closes the renderer. If no file resolves or the renderer rejects it, the activity
 * finishes at once.
 */
package cz.jalmevel.et_kutils.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * In-app PDF reader (PdfRenderer, API 21): the pages one below another, as wide as the screen.
 * The document is the file at the given path, or else the asset folder/assetName.
 */
class PdfDetailApi21Activity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TITLE = "PDF_TITLE"
        private const val EXTRA_PATH = "PDF_PATH"
        private const val EXTRA_ASSET_NAME = "PDF_ASSET_NAME"
        private const val EXTRA_FOLDER = "PDF_FOLDER"

        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-activity context.
         */
        fun intentPath(context: Context, title: String, path: String, assetName: String, folder: String): Intent =
            Intent(context, PdfDetailApi21Activity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_PATH, path)
                putExtra(EXTRA_ASSET_NAME, assetName)
                putExtra(EXTRA_FOLDER, folder)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    /**
     * Held so onDestroy can close it; stays null when opening failed.
     */
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)

        val pages = ListView(this).apply { setBackgroundColor(Color.GRAY) }
        setContentView(pages)

        // finish() returns Unit, so this both ends the activity and leaves onCreate.
        val file = pdfFile() ?: return finish()
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // A file the renderer cannot open throws here, so the descriptor is closed by hand; once
        // the renderer is built, it owns the descriptor.
        val pdfRenderer = try { PdfRenderer(descriptor) } catch (e: Exception) { descriptor.close(); return finish() }
        renderer = pdfRenderer
        // Every page is drawn at the full screen width in pixels.
        val width = resources.displayMetrics.widthPixels
        // A page is rendered when its row shows, so only the rows on screen hold a bitmap.
        pages.adapter = object : BaseAdapter() {
            override fun getCount() = pdfRenderer.pageCount
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = position.toLong()
            // use closes each page before the next is opened, since PdfRenderer allows one open
            // page at a time. Height keeps the page's aspect ratio, e.g. a 595x842 page at width
            // 1080 gives 1080*842/595 = 1528 pixels.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                pdfRenderer.openPage(position).use { page ->
                    val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                    // A new bitmap is transparent; without the white fill, unpainted page areas
                    // would show the gray list background.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    (convertView as? ImageView ?: ImageView(parent.context).apply { adjustViewBounds = true })
                        .apply { setImageBitmap(bitmap) }
                }
        }
    }

    /**
     * An existing file at the given path wins. Otherwise the asset is copied into cacheDir,
     * because PdfRenderer needs a file descriptor rather than a stream. Any failure returns null.
     */
    private fun pdfFile(): File? {
        val path = intent.getStringExtra(EXTRA_PATH)
        if (!path.isNullOrBlank() && File(path).exists()) return File(path)
        val assetName = intent.getStringExtra(EXTRA_ASSET_NAME) ?: return null
        // Without a folder, the asset is looked up at the root of assets.
        val folder = intent.getStringExtra(EXTRA_FOLDER) ?: ""
        return try {
            // Only the bare file name is used: assetName 'docs/a.pdf' with folder 'manuals' opens
            // 'manuals/a.pdf' and writes cacheDir/a.pdf, replacing any earlier copy.
            assets.open(if (folder.isEmpty()) File(assetName).name else "$folder/${File(assetName).name}").use { input ->
                File(cacheDir, File(assetName).name).also { out -> out.outputStream().use { input.copyTo(it) } }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Closing the renderer also releases the descriptor it owns.
     */
    override fun onDestroy() {
        renderer?.close()
        super.onDestroy()
    }
}
