package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.util.PreparatorUtils

import okhttp3.OkHttpClient

import timber.log.Timber

/**
 * Reads a path through intercept and downloads the file it names into the local cache (where
 * PreparatorUtils looks files up), unless it is already there. A failed download is logged and the
 * path is kept.
 */
class StringPathTypeConverter(
    private val httpClient: OkHttpClient,
    private val intercept: (String?) -> String
) : TypeConverter<StringPath> {

    override fun write(value: StringPath?): String? {
        return value?.value
    }

    override fun read(value: String?): StringPath {
        val path = intercept(value)
        if (path.isNotBlank() && PreparatorUtils.getLocalFileFromPath(path) == null) {
            try {
                PreparatorUtils.downloadFileWithDynamicUrlAsync(path, httpClient)
                    ?.use { PreparatorUtils.saveToInternalStorage(it, path) }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return StringPath(path)
    }
}
