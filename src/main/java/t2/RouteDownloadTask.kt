/*
 * Downloads all media of one route, identified by pathId, which also serves as its task id in
 * DownloadManager. doInBackground collects the route's files and sums their sizes plus both zip
 * sizes into totalBytes. It fetches the audio or image zip only when the loose files of that kind
 * are larger than the zip, then downloads each file not already extracted from a zip. After each
 * step it advances downloadedBytes, posts a PathProgress for this path and asks the manager to
 * recompute the overall percentage. On success the route is marked downloaded in OfflinePathStore.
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
import app.storage.OfflinePathStore
import org.greenrobot.eventbus.EventBus
import java.io.PrintWriter
import java.io.StringWriter

class RouteDownloadTask(val pathId: Int,val context: Context) : DownloadTask() {

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        if (totalBytes == 0L) return
        var percentage = DownloadManager.toPercent(downloadedBytes + bytesRead, totalBytes)

        // progress is only posted in steps of at least 3 %
        if (percentage >= percent + 3) {
            EventBus.getDefault().post(PathProgress(pathId,percentage))
            percent = percentage
        }
    }


    /**
     * The estimate is twice the sum of the two zip sizes, for example 3 MB + 2 MB gives 10 MB; it
     * is 0 when the route is not found.
     */
    override fun prepare() {
        val db = RealmRepository.instance
        val route = db.findRouteById(pathId)
        db.close()
        if (route == null) {
            estimatedSize = 0L
        } else {
            estimatedSize = (route.audioZipSize + route.imageZipSize) * 2
        }
    }

    override fun getTaskId(): Int {
        return pathId
    }

    override fun getProgress(): Pair<Long, Long> {

        if (totalBytes == 0L) return downloadedBytes to estimatedSize
        return  downloadedBytes to totalBytes
    }

    override fun doInBackground(vararg voids: Void): Boolean? {
        EventBus.getDefault().post(PathProgress(pathId,0))

        setStatus(TaskStatus.RUNNING)
        val fileList = ArrayList<AssetFile>()

        val db = RealmRepository.instance
        val route = db.findRouteById(pathId)
        db.close()
        // A route that is no longer in the repository is treated as done and marked downloaded.
        if (route == null) {
            OfflinePathStore.instance.addDownloaded(context, pathId)
            setStatus(TaskStatus.SUCCEDED)
            return false
        }
        fileList.addAll(DownloadPrompts.helper.collectRouteFiles(context, route))

        var audioSize = 0L
        var imageSize = 0L

        // Only PathAudio and PathImage sizes enter the zip comparison; Extra files count only in
        // the total.
        totalBytes = 0
        fileList.forEach {
            totalBytes += it.size

            when(it.type) {
                FileType.PathAudio -> audioSize += it.size
                FileType.PathImage -> imageSize += it.size
            else -> {}
            }
        }

        // Zip sizes are added on top of the file sizes. Example: audio files of 10 MB, image files
        // of 4 MB and zips of 6 MB and 5 MB give 25 MB; the audio zip is fetched (10 > 6) and the
        // image zip is not (4 < 5).
        totalBytes += route.audioZipSize
        totalBytes += route.imageZipSize

        // A bytesRead of 0 makes update post the percentage of downloadedBytes alone.
        update(0,0,false)
        DownloadManager.manager.updateProgress()

        val imageParent = MediaCache.helper.getImageDir(context)
        val audioParent = MediaCache.helper.getAudioDir(context,pathId)

        val zipFiles = ArrayList<String>()
        try {

            // the zip is only fetched when the single files are bigger than it
            if (audioSize > route.audioZipSize) {
                val audioZipURLString = route.audioZipURLString
                if (audioZipURLString != null && audioZipURLString.isNotEmpty()) {
                    zipFiles.addAll(downloadZip(audioParent,audioZipURLString))
                }
            }

            // The zip size is counted as done whether or not the zip was fetched; with each file's
            // size added below, downloadedBytes ends equal to totalBytes.
            downloadedBytes += route.audioZipSize
            update(0,0,false)
            DownloadManager.manager.updateProgress()

            if (imageSize > route.imageZipSize) {
                val imageZipURLString = route.imageZipURLString
                if (imageZipURLString != null && imageZipURLString.isNotEmpty()) {
                    zipFiles.addAll(downloadZip(imageParent,imageZipURLString))
                }
            }

            downloadedBytes += route.imageZipSize

            update(0,0,false)
            DownloadManager.manager.updateProgress()

            fileList.forEach {

                var parent = audioParent

                // Files whose name matches an extracted zip entry are skipped but still counted;
                // only an entry named exactly like the file name taken from the URL matches.
                if (!zipFiles.contains(MediaCache.helper.getFileName(it.url))) {
                    var file = it.url


                    when (it.type) {
                        FileType.PathAudio ->  {
                            parent = MediaCache.helper.getAudioDir(context,it.pathId)
                            downloadFile(parent ,file)
                        }
                        FileType.ExtraAudio -> {
                            parent = MediaCache.helper.getAudioDir(context,it.pathId)
                            downloadFile(parent,file)

                        }
                        FileType.PathImage -> {
                            downloadFile(imageParent,file)
                        }
                        FileType.ExtraImage -> {
                            downloadFile(imageParent,file)

                        }

                        else -> {}
                    }


                }
                downloadedBytes += it.size

                update(0,0,false)
                DownloadManager.manager.updateProgress()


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

        update(0,0,false)
        DownloadManager.manager.updateProgress()

        OfflinePathStore.instance.addDownloaded(context, pathId)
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


        // Forces completion for getProgress, lets the manager start waiting tasks, posts PathId
        // for this route and cancels calls still queued on this task's client.
        downloadedBytes = totalBytes
        DownloadManager.manager.refresh()
        EventBus.getDefault().post(PathId(pathId))
        for (call in client.dispatcher.queuedCalls()) {
            call.cancel()
        }

    }

    override fun onCancelled() {
        super.onCancelled()
        RealmRepository.instance.close()

    }



}
