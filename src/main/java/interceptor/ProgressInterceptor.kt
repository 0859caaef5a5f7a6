/*
 * Wraps each response that has a body in a counting body. Its reads report three things to one
 * ProgressListener: the running total, the advertised length and whether the end was reached.
 * Apart from the body, the response is rebuilt unchanged.
 */
package interceptor

import listener.ProgressListener
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Network interceptor: wraps each response body so that reading it reports the bytes read to the
 * listener.
 */
class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body ?: return response
        return response.newBuilder().body(ProgressResponseBody(body, listener)).build()
    }

    private class ProgressResponseBody(
        private val body: ResponseBody,
        private val listener: ProgressListener
    ) : ResponseBody() {

        /**
         * Built lazily and only once, so repeated source() calls share one counter and one buffer
         * rather than restarting from zero.
         */
        private val source: BufferedSource by lazy { counting(body.source()).buffer() }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source

        private fun counting(source: Source): Source = object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks the end of the body
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // Called on every read, including the final -1 read, which repeats the last total
                // with done set to true. contentLength is -1 when the server gave no length.
                listener.update(totalBytesRead, body.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
