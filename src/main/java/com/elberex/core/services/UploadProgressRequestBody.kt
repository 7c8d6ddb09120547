package com.elberex.core.services

import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A request body that streams [inputStream] and reports the bytes written so far to [listener].
 * The stream is read once and closed at the end.
 */
class UploadProgressRequestBody(
    private val contentType: MediaType?,
    private val inputStream: InputStream,
    private val listener: ProgressListener
) : RequestBody() {

    interface ProgressListener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }

    private val length: Long by lazy { inputStream.available().toLong() }

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = -1

    override fun writeTo(sink: BufferedSink) {
        val total = length
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var written = 0L
        inputStream.use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                written += read
                listener.onRequestProgress(written, total)
            }
        }
    }
}
