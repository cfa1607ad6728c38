/*
 * Serializable attachment record with nullable id, name, inline data and URL.
 */
package cz.jalmevel.cityguide.utils

import java.io.Serializable

data class AttachmentBase64(val id: Int?, val name: String?, val data: String?, val url: String?) : Serializable {
}
