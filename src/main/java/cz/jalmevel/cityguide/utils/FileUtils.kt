/*
 * Loads a bundled GPX track off the main thread. A raw resource is copied into the cache directory
 * as track.gpx, parsed, and posted to a LiveData that callers observe.
 */
package cz.jalmevel.cityguide.utils

import androidx.lifecycle.MutableLiveData

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileUtils {
    companion object {
        fun getGpxTestLiveData(): MutableLiveData<Gpx> {
            val ld = MutableLiveData<Gpx>()
            GlobalScope.launch(Dispatchers.Default) {
                ld.postValue(readTextGpxFromRaw())
            }
            // Returned empty at once; the parsed track arrives later through postValue.
            return ld
        }

        private fun readTextGpxFromRaw(name: String = "budejce"): Gpx {
            // Looked up by name at runtime, so a raw file must exist under that name; otherwise
            // the id is 0 and openRawResource throws.
            val rawResId =
                appContext.resources.getIdentifier(
                    name,
                    "raw",
                    appContext.packageName
                )
            val ins = appContext.resources.openRawResource(rawResId)
            val file = ins.toFile(appContext.cacheDir.toString() + "/track.gpx")
            return Gpx.parseGpx(file)
        }

        private fun InputStream.toFile(path: String): File {
            use { input ->
                FileOutputStream(File(path)).use { output ->
                    input.copyTo(output)
                }
            }
            return File(path)
        }
    }
}
