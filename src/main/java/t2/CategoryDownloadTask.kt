/*
 * Downloads the shared category media files as one task under the fixed id -1, reporting progress
 * to DownloadManager and over EventBus. DownloadManager calls prepare when it stores the task, to
 * get a size estimate, then runs doInBackground on a pool thread. doInBackground sums the file
 * sizes into totalBytes and fetches each file into the image folder or into the audio folder of
 * the file's own path. The first DownloadException stops the loop and marks the task FAILED.
 * onPostExecute marks all bytes as done, asks the manager to launch waiting tasks and posts
 * PathId(-1).
 */
package t2

import android.content.Context
import com.ixnevel.chateaudeversaille.activity.downloader.DownloadException
import com.ixnevel.chateaudeversaille.activity.model.AssetFile
import com.ixnevel.chateaudeversaille.activity.model.FileType
import app.data.RealmRepository
import app.download.PathId
import app.download.PathProgress
import app.imageloader.DownloadPrompts
import app.imageloader.MediaCache
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import java.io.PrintWriter
import java.io.StringWriter

class CategoryDownloadTask(private val context: Context) : DownloadTask() {


    /**
     * ProgressListener callback that posts nothing until totalBytes is known. Example: with
     * percent at 3, a result of 5 is dropped and a result of 6 is posted.
     */
    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        if (totalBytes == 0L) return
        var percentage = DownloadManager.toPercent(downloadedBytes + bytesRead, totalBytes)

        // progress is only posted in steps of at least 3 %
        if (percentage >= percent + 3) {
            EventBus.getDefault().post(PathProgress(-1,percentage))
            percent = percentage

        }
    }

    /**
     * Estimates 4096 bytes per category, so the task has weight in the overall percentage before
     * real sizes are known; for example, 10 categories give 40960.
     */
    override fun prepare() {
        val db = RealmRepository.instance
        estimatedSize = db.categories.size * 4096L
        db.close()
    }

    override fun getTaskId(): Int {
        return -1
    }

    /**
     * Before sizes are summed, reports zero done out of the estimate, so calculateProgress counts
     * the task as unstarted work.
     */
    override fun getProgress(): Pair<Long, Long> {

        if (totalBytes == 0L) return 0L to estimatedSize
        return  downloadedBytes to totalBytes
    }

    override fun doInBackground(vararg voids: Void): Boolean? {
        EventBus.getDefault().post(PathProgress(-1,0))

        setStatus(TaskStatus.RUNNING)
        val parent = MediaCache.helper.getImageDir(context)

        val db = RealmRepository.instance
        val categories = db.categories


        val fileList = ArrayList<AssetFile>()

        fileList.addAll(DownloadPrompts.helper.collectCategoryFiles(context, categories))

        fileList.forEach {
            totalBytes += it.size
        }

        // Recomputes the overall percentage now that this task's real total replaces its estimate.
        DownloadManager.manager.updateProgress()
        try {

            fileList.forEach {

                // Images go to the shared image folder and audio to the folder of the file's own
                // pathId; any other type is skipped.
                when (it.type) {
                    FileType.PathImage -> {
                        downloadFile(parent, it.url)

                    }
                    FileType.ExtraImage -> {
                        downloadFile(parent, it.url)
                    }
                    FileType.PathAudio ->{
                        downloadFile(MediaCache.helper.getAudioDir(context, it.pathId), it.url)

                    }
                    FileType.ExtraAudio -> {
                        downloadFile(MediaCache.helper.getAudioDir(context, it.pathId), it.url)

                    }
                    else -> {}
                }


            }
        } catch (e: DownloadException) {
            setStatus(TaskStatus.FAILED)
            e.printStackTrace()
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            val sStackTrace = sw.toString() // stack trace as a string
            Logger.info("task ${getTaskId()} failed = ${e.logMessage}\n$sStackTrace")

            return false
        }
        // Success is recorded only in the status; the returned value is false on both paths.
        setStatus(TaskStatus.SUCCEDED)

        return false
    }

    override fun onCancelled(aBoolean: Boolean?) {
        super.onCancelled(aBoolean)
        RealmRepository.instance.close()


    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
        RealmRepository.instance.close()


        // Forces getProgress to report completion; refresh then launches waiting tasks and
        // recalculates the total, and calls still queued on this task's client are cancelled.
        downloadedBytes = totalBytes
        DownloadManager.manager.refresh()
        EventBus.getDefault().post(PathId(-1))
        for (call in client.dispatcher.queuedCalls()) {
            call.cancel()
        }

    }

    override fun onCancelled() {
        super.onCancelled()
        RealmRepository.instance.close()

    }
}
