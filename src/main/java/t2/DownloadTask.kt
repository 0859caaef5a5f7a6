/*
 * Base for downloads run as AsyncTasks. Each task owns an OkHttp client whose network interceptor
 * is given the task as its ProgressListener, and whose AuthInterceptor adds basic-auth headers.
 * Subclasses supply prepare, getProgress and getTaskId, and call downloadFile or downloadZip from
 * doInBackground. Both calls turn every failure into DownloadException, so one catch in the
 * subclass ends the task. The status, starting at PENDING, is what DownloadManager reads to
 * schedule and weigh tasks.
 */
package t2

import android.os.AsyncTask
import auth.BasicAuth
import com.ixnevel.chateaudeversaille.activity.downloader.DownloadException
import app.imageloader.MediaCache
import interceptor.ProgressInterceptor
import listener.ProgressListener
import app.log.Logger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

abstract class DownloadTask : AsyncTask<Void, Long, Boolean?>(), ProgressListener {

    /**
     * Last percentage posted by a subclass's update; it advances only in steps of at least 3 %.
     */
    var percent: Int = 0

    /**
     * Byte counters shared with subclasses; totalBytes stays 0 until the subclass sums its file
     * sizes, and until then getProgress falls back on estimatedSize.
     */
    var downloadedBytes = 0L
    var totalBytes = 0L
    var estimatedSize = 0L

    private val loggingInterceptor = HttpLoggingInterceptor()
    init {
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

    }

    /**
     * Built once per task with 200 second timeouts; the logging interceptor is added but set to
     * NONE above.
     */
    val client = OkHttpClient.Builder()
        .addNetworkInterceptor(ProgressInterceptor(this))
        .connectTimeout(200, TimeUnit.SECONDS)
        .readTimeout(200, TimeUnit.SECONDS)
        .writeTimeout(200, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .addInterceptor(AuthInterceptor())
        .build()

    private var status = TaskStatus.PENDING

    fun getTaskStatus() = status

    fun setStatus(newStatus: TaskStatus) {
        Logger.info("task ${getTaskId()} status from $status to $newStatus")
        this.status = newStatus
    }

    @Throws(IOException::class)
    fun writeBody(path: File, fileName: String?, response: Response): Boolean {
        if (fileName == null) return false

        val body = response.body
        if (body != null) {
            if (body.contentLength() == 0L) return false

            val file = File(path, fileName)

            try {
                body.byteStream().use { input ->

                    FileOutputStream(file).use { out ->
                        input.copyTo(out)
                        out.flush()


                    }
                }
            } catch (e: IOException) {
                // a partly written file would pass the cache's check for the file later
                file.delete()
                throw e
            }
        }

        return body != null
    }


    @Throws(DownloadException::class)
    fun downloadFile(path: File, fileUrl: String)  {

        try {
            if (fileUrl.isEmpty()) return

            val userRequest = Request.Builder().url(fileUrl).get().build()
            val response = client.newCall(userRequest).execute()
            response.use {
                if (!it.isSuccessful) throw IOException("Unexpected HTTP status ${it.code}")
                writeBody(path, MediaCache.helper.getFileName(fileUrl) , it)
            }


        } catch (e : Exception) {
            throw DownloadException("Error while download file: $fileUrl", e)
        }
    }
    abstract fun getProgress(): Pair<Long, Long>

    abstract fun getTaskId(): Int
    abstract fun prepare()

    fun downloadZip(path: File, url: String): List<String> {
        try {

            val userRequest = Request.Builder().url(url).get().build()
            val response = client.newCall(userRequest).execute()

            return unzip(path, response)
        } catch (e : DownloadException){
            throw e
        } catch (e : Exception) {
            throw DownloadException("Error while downloading zip file $url", e)
        }

    }



    @Throws(IOException::class)
    protected fun unzip(path: File, response: Response) : List<String>{


        val zipInputStream = ZipInputStream(response.body?.byteStream())
        val extractedFiles = ArrayList<String>()
        try {
            val buffer = ByteArray(2048)
            var entry = zipInputStream.nextEntry


            while (entry != null) {


                if (!entry.isDirectory) {

                    val fileToOpen = File(path, entry.name)
                    // entries whose name leads outside the target folder are skipped
                    if (!fileToOpen.canonicalPath.startsWith(path.canonicalPath + File.separator)) {
                        zipInputStream.closeEntry()
                        entry = zipInputStream.nextEntry
                        continue
                    }
                    val entryOutputStream = BufferedOutputStream(FileOutputStream(fileToOpen.absoluteFile))

                    Logger.info("Unzipping " + entry.name +
                            " in " + fileToOpen.absoluteFile)
                    val entryInputStream = BufferedInputStream(zipInputStream)
                    try {
                        // read returns -1 at the end of the current entry, which ends the copy.
                        var count = entryInputStream.read(buffer, 0, 2048)
                        while (count >= 0) {

                            entryOutputStream.write(buffer, 0, count)
                            count = entryInputStream.read(buffer, 0, 2048)
                        }
                    } catch (e: Exception) {
                        fileToOpen.delete()
                        throw DownloadException("Error while extractiong file ${entry.name} of ${path.name}",e)
                    }
                    finally {

                        // The name is recorded even when the copy failed, but the exception then
                        // escapes and the list is never returned.
                        extractedFiles.add(entry.name)
                        zipInputStream.closeEntry()
                        entryOutputStream.close()
                    }


                } else {
                    zipInputStream.closeEntry()
                }
                entry = zipInputStream.nextEntry
            }

        }
        catch(e: Exception) {
            // Wraps every error, including the DownloadException thrown above, so the messages
            // nest.
            throw DownloadException("Error while unzip file ${path.name}", e)
        }
        finally {
            // Closing the ZipInputStream also closes the response body stream beneath it.
            zipInputStream.close()
        }
        // the extracted files are returned once extraction completes
        return extractedFiles
    }


    /**
     * Application interceptor that adds the basic-auth header, keep-alive and a gzip
     * Content-Encoding header while keeping the request's method and body.
     */
    internal class AuthInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()

            val requestBuilder = original.newBuilder()
                .header("Authorization", BasicAuth.getBasicHeader())
                .header("Connection", "keep-alive")
                .header("Content-Encoding", "gzip")
                .method(original.method, original.body)

            val request = requestBuilder.build()
            return chain.proceed(request)
        }
    }
}
