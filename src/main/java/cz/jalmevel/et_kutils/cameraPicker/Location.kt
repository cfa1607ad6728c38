/*
 * Maps each storage choice to the path ImageOptions writes to: the cache directory, the MediaStore
 * Pictures relative path, an app data subfolder, or null for CUSTOM.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where a saved picture is stored.
 */
enum class Location {
    CASH, EXTERNAL, INTERNAL, CUSTOM;

    fun getPath(context: Context): String? {
        return when (this) {
            CASH -> context.cacheDir.absolutePath
            EXTERNAL -> Environment.DIRECTORY_PICTURES
            INTERNAL -> {
                val a = File(context.applicationInfo.dataDir + "/camera_picker")
                // The subfolder is created on first use; if it already exists, the existing path
                // is returned.
                a.mkdir()
                a.absolutePath
            }

            CUSTOM -> null
        }
    }
}
