package listener

/** Told how many bytes of a response body were read so far; done once the body is exhausted. */
interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
