/*
 * Stand-in for retrofit-progress (pl.gumyns.retrofit_progress, not served by the registry): a
 * response body that reports to a ProgressListener while it is read.
 */
package pl.gumyns.retrofit_progress

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    private val progressListener: ProgressListener?
) : ResponseBody() {

    private val bufferedSource: BufferedSource by lazy {
        object : ForwardingSource(responseBody.source()) {
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks the end of the body
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                }
                progressListener?.update(totalBytesRead, responseBody.contentLength())
                return bytesRead
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource = bufferedSource
}
