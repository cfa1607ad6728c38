package cz.jalmevel.et_kutils.defects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Defect lists to and from JSON with Moshi. A null input gives null back.
 */
class DefectConvertors {

    var moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val adapter: JsonAdapter<List<Defect>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Defect::class.java))

    fun defectsToJson(defects: List<Defect>): String {
        return adapter.toJson(defects)
    }

    fun defectsFromJson(str: String?): List<Defect>? {
        return str?.let { adapter.fromJson(it) }
    }
}
