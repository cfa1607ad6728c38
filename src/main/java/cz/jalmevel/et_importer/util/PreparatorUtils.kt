/*
 * Finds and stores files kept under a "Caches" folder, either in the app's bundled assets or in
 * internal storage under filesDir. A url maps to a local name through getLocalFilename (an md5
 * plus a short extension), and both the writer and the readers use that name. A download goes
 * through downloadFileWithDynamicUrlAsync and then saveToInternalStorage. Readers later look up
 * the same url, trying assets before internal storage. copyFromAssets copies the bundled folder
 * into internal storage, where getLocalFileFromPath looks.
 */
package cz.jalmevel.et_importer.util

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

import cz.jalmevel.et_kutils.FileUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx
import cz.jalmevel.et_kutils.md5
import cz.jalmevel.et_kutils.startSafe

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class PreparatorUtils {
    companion object {
        /**
         * This folder name is used both inside the assets and under filesDir, so one lookup name
         * works in both places.
         */
        val DEFAULT_SRC_FOLDER = "Caches"

        fun copyFromAssets(
            srcAssetFolder: String = DEFAULT_SRC_FOLDER,
            destFolder: String = appContext.filesDir.absolutePath + "/" + srcAssetFolder
        ) {
            // A null listing copies nothing.
            val fileList = appContext.assets.list(srcAssetFolder)
            fileList?.forEach { fileName ->
                val relativePath = "$srcAssetFolder/$fileName"
                appContext.assets.open(relativePath).use { inputStream ->
                    val outputFile = File(ensureDirExists(File(destFolder)), fileName)
                    inputStream.toFile(outputFile)
                }
            }
        }

        /**
         * execute() blocks the calling thread; null when no client is given or the server answers
         * with an error status, and the caller must close the body.
         */
        fun downloadFileWithDynamicUrlAsync(fileUrl: String, httpClient: OkHttpClient?): ResponseBody? =
            httpClient
                ?.newCall(Request.Builder().url(fileUrl).build())
                ?.execute()?.let { if (it.isSuccessful) it.body else { it.close(); null } }

        /**
         * Returns the same File so that calls can chain. The result of mkdirs is not checked.
         */
        private fun ensureDirExists(file: File): File {
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

        private fun getFileUriFromAssets(filenameWithExtension: String): Uri? {
            try {
                val result =
                    Uri.parse("file:///android_asset/$DEFAULT_SRC_FOLDER/$filenameWithExtension")
                // The Uri is returned only when the name appears in the asset listing. Any
                // exception while listing gives null.
                if (appContext.assets.list(DEFAULT_SRC_FOLDER)
                        ?.contains(filenameWithExtension) == true
                ) {
                    return result
                }
            } catch (e: Exception) {
            }
            return null
        }

        fun getLocalFileFromPath(
            filename: String,
            srcFolder: String = DEFAULT_SRC_FOLDER
        ): File? =
            getFileUriFromStorage(
                filename = getLocalFilename(filename),
                srcFolder = appContext.filesDir.absolutePath + "/" + srcFolder
            )

        private fun getFileUriFromInternalStorage(
            filename: String,
            srcFolder: String = DEFAULT_SRC_FOLDER
        ): File? =
            getFileUriFromStorage(
                filename = filename,
                srcFolder = appContext.filesDir.absolutePath + "/" + srcFolder
            )

        /**
         * Returns the File itself when it exists and null otherwise. Any exception is swallowed
         * and also gives null.
         */
        private fun getFileUriFromStorage(filename: String, srcFolder: String): File? {
            try {
                val file = File(srcFolder, filename)
                if (file.exists()) {
                    return file
                }
            } catch (e: Exception) {
            }
            return null
        }

        fun saveToInternalStorage(
            body: ResponseBody,
            url: String
        ) {
            // Writes the body under the same md5-based name that the lookups derive from the url,
            // so a later read with that url finds it.
            ensureDirExists(File(appContext.filesDir.absolutePath + "/" + DEFAULT_SRC_FOLDER))
                .also { filePath ->
                    body.byteStream().toFile(File("$filePath" + "/" + getLocalFilename(url)))
                }
        }

        fun load(fileUrl: String, size: Int, imageView: ImageView) {
            val fileName = getLocalFilename(fileUrl)
            if (
                getFileUriFromAssets(fileName) == null
                && getFileUriFromInternalStorage(fileName) == null
            ) {
                fileUrl + "=s" + size
            }
        }

        // Cached file name: md5 of the url plus its extension when that is short enough
        private fun getLocalFilename(url: String): String {
            // A url ending in "/photo.jpg" gives ".jpg", which is 4 chars and is kept. A url
            // ending in "/map.jpeg" gives ".jpeg", which is 5 chars and is dropped, so the name is
            // the bare md5. With no dot, the whole url becomes the candidate and is dropped unless
            // it is very short.
            val dotExt = ".${url.split(".").lastOrNull() ?: "unknown"}".let {
                if (it.length < 5) it else ""
            }
            return url.md5() + dotExt
        }

        fun getImageToLoadByGlide(
            path: String?,
            folder: String = DEFAULT_SRC_FOLDER
        ): Any? {
            if (path == null) return null
            val inputStream = try {
                appContext.assets.open(folder + "/" + getLocalFilename(path))
            } catch (e: Exception) {
                null
            }
            // Assets win over internal storage. The result is a decoded Bitmap, a File or null,
            // which is why the return type is Any?.
            return if (inputStream != null) inputStream.use { BitmapFactory.decodeStream(it) } else getLocalFileFromPath(path)
        }

        fun getGpxFile(
            path: String?,
            folder: String = DEFAULT_SRC_FOLDER
        ): Gpx? {
            if (path.isNullOrBlank()) return null
            val inputStream = try {
                appContext.assets.open(folder + "/" + getLocalFilename(path))
            } catch (e: Exception) {
                null
            }
            return if (inputStream != null) inputStream.use { Gpx.parseGpx(it, "assets://$path") }
            else Gpx.parseGpx(getLocalFileFromPath(path))
        }

        fun getLocalFilePath(path: String, srcFolder: String = DEFAULT_SRC_FOLDER): String? =
            (getLocalFileFromPath(path) ?: run {
                try {
                    val name = getLocalFilename(path)
                    val instream = appContext.assets.open("$srcFolder/$name")
                    val temp = File.createTempFile(name, "", appContext.cacheDir)
                    temp.copyInputStreamToFile(instream)
                    return@run temp
                } catch (e: Exception) {
                    // This return leaves getLocalFilePath itself with null, not just the run
                    // block.
                    return null
                }
            })?.let {
                Uri.fromFile(it).toString()
            }

        fun showPdf(path: String?, url: String?, preferInAppReader: Boolean = false) {
            if (path.isNullOrBlank()) {
                // When there is no local path, the url is handed to an external viewer.
                if (!url.isNullOrBlank()) {
                    IntentUtils.openPdfUrl(url)
                    startSafe(appContext, IntentUtils.openPdfUrl(url))
                }
            } else {
                var handled = false
                // The in-app reader is tried only with a file from internal storage. If it reports
                // failure, handled stays false and the external path below runs.
                if (preferInAppReader) {
                    val target = getLocalFileFromPath(path)?.absolutePath
                    if (!target.isNullOrBlank()) {
                        handled = IntentUtils.showPdfInApp(target, path)
                    }
                }
                if (!handled) {
                    val name = getLocalFilename(path)
                    ((try {
                        appContext.assets.open("Caches/$name")
                    } catch (e: Exception) {
                        null
                    })?.let {
                        val temp =
                            File.createTempFile(
                                name.replace(".pdf", ""),
                                ".pdf",
                                appContext.cacheDir
                            )
                        temp.copyInputStreamToFile(it)
                        temp
                    } ?: getLocalFileFromPath(path))?.let {
                        // The file is opened through the FileProvider authority made from the
                        // package name plus ".fileprovider".
                        FileUtils.openLocalPdf(
                            Uri.fromFile(it).toString(),
                            appContext.packageName + ".fileprovider"
                        )
                    }
                }
            }
        }
    }
}
