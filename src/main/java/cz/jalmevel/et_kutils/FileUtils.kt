package cz.jalmevel.et_kutils

import android.content.Intent
import android.net.Uri

import androidx.annotation.RawRes
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Stack

/**
 * Utils handling common file operations
 */
class FileUtils {

    companion object {
        /**
         * Delete the file if it is older than the given time span
         * @param file  file which we need to delete
         * @param amountOfCalendarTypes amount of given types (e.g. -1 * DAY)
         * @param calendarType types of calendar (DAY, WEEK, MONTH, YEAR, etc...)
         */
        fun deleteFileOlderThan(file: File, amountOfCalendarTypes: Int = 0, calendarType: Int = Calendar.DAY_OF_YEAR) {
            val time = Calendar.getInstance()
            // The amount is negated, so a positive amount moves the cutoff into the past: 7 with
            // DAY_OF_YEAR gives now minus 7 days. With the default 0 the cutoff is now, so almost
            // every file qualifies.
            time.add(calendarType, -amountOfCalendarTypes)
            // A missing file reports 0 here, which is before any cutoff; delete then just returns
            // false.
            val fileLastModified = Date(file.lastModified())

            if (fileLastModified.before(time.time))
                file.delete() // calling the Java delete IO File API
        }

        fun deleteAllFilesOlderThan(dir: File?, amountOfCalendarTypes: Int = 0, calendarType: Int = Calendar.DAY_OF_YEAR) {
            if (dir == null)
                return
            // Only regular files are collected, so directories are left in place even when they
            // end up empty.
            val allFiles = getAllFilesInDir(dir)

            allFiles?.forEach {
                deleteFileOlderThan(it, amountOfCalendarTypes, calendarType)
            }
        }

        fun getAllFilesInDir(dir: File?): ArrayList<File>? {
            if (dir == null) {
                return null
            }
            val files = ArrayList<File>()
            // An explicit stack walks the tree depth-first without recursion; the order of the
            // returned files is not defined.
            val dirList = Stack<File>()

            dirList.clear()
            dirList.push(dir)
            while (!dirList.isEmpty()) {
                val dirCurrent = dirList.pop()

                val fileList = dirCurrent.listFiles() ?: continue
                for (aFileList in fileList) {
                    if (aFileList.isDirectory)
                        dirList.push(aFileList)
                    else
                        files.add(aFileList)
                }
            }
            return files
        }

        /**
         * Returns raw json from raw resource
         */
        fun getJsonFromRaw(@RawRes id: Int): String {
            var content = ""

            try {
                val inputStream = appContext.resources.openRawResource(id)

                val size = inputStream.available()
                val buffer = ByteArray(size)

                inputStream.read(buffer)
                inputStream.close()
                content = String(buffer)
            } catch (e: IOException) {
            }

            return content
        }

        /**
         * Function receiving local uri of .pdf file and creates an intent that opens it.
         * @param fileUri: local file uri string in a shape of "/path/to/the/file.pdf"
         */
        fun openLocalPdf(fileUri: String, authority: String) {

            val openPdfIntent = Intent(Intent.ACTION_VIEW)
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this file.
            val openPdfURI: Uri = FileProvider.getUriForFile(appContext,
                authority,
                File(fileUri.replace("file://", ""))
            )

            openPdfIntent.setDataAndType(openPdfURI, "application/pdf")
            // Read permission lets the viewer open the content URI. NEW_TASK is required when
            // starting from the application context.
            openPdfIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK

            if (openPdfIntent.resolveActivity(appContext.packageManager) != null) {
                val chooserIntent = Intent.createChooser(
                    openPdfIntent,
                    appContext.getString(R.string.pdf_chooser_kutils)
                )
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startSafe(appContext, chooserIntent)
            } else {
                startSafe(appContext, openPdfIntent)
            }
        }
    }

}
