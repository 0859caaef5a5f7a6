/*
 * Keeps one process-wide table of download tasks keyed by id (a route id, or -1 for the category
 * task) and runs at most five of them at once on AsyncTask's thread pool. Tasks are stored through
 * putTask, which calls prepare for a size estimate. They are started by launchPending, which
 * finishing tasks also trigger through refresh. calculateProgress folds every task's progress into
 * one clamped percentage and an active flag, and clears the table once nothing is active.
 * broadcastProgress posts DownloadProgress only when either value changed. Access goes through the
 * companion's manager or getInstance.
 */
package t2

import android.content.Context
import android.os.AsyncTask
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import app.data.RealmRepository
import app.download.DownloadProgress
import app.download.events.DownloadStart
import app.imageloader.DownloadPrompts
import app.log.Logger
import app.storage.OfflinePathStore
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

class DownloadManager private constructor() {

    private var progress: Int = 0
    private var active: Boolean = false
    private val tasks = ConcurrentHashMap<Int, DownloadTask>()



    /**
     * Used for a single route; unlike enqueueRoutes, it posts DownloadStart after launching.
     */
    private fun addTask(id: Int,task: DownloadTask) {
        putTask(id,task)
        launchPending()
        EventBus.getDefault().post(DownloadStart())
    }

    /**
     * Last values posted, kept so unchanged progress is not sent again; -1 makes the first
     * calculation always post, since toPercent returns only 0 to 100.
     */
    private var lastProgress = -1
    private var lastActive = false

    private fun broadcastProgress() {
        if (progress != lastProgress || active != lastActive) {
            Logger.info("broadcastProgress: $progress %")
            EventBus.getDefault().post(DownloadProgress(active, progress))
            lastProgress = progress
            lastActive = active
        }
    }

    /**
     * Replaces any task already stored under the same id without cancelling it.
     */
    private fun putTask(id: Int,task: DownloadTask){
        tasks[id] = task
        task.prepare()
    }

    @Synchronized
    private fun launchPending() {
        // at most 5 tasks are running at the same time
        var running = 5 - tasks.values.count { it.getTaskStatus() == TaskStatus.RUNNING || it.getTaskStatus() == TaskStatus.WAIT_LAUNCH }
        val currentPending = ArrayList<DownloadTask>()

        for (task in tasks.values) {
            // No free slot left (also when 5 or more already run)
            if (running <= 0) {
                break
            }

            // Marking WAIT_LAUNCH inside the synchronized method makes the next count include
            // these tasks, so a later call cannot start them twice; tasks are picked in the map's
            // iteration order, not in enqueue order.
            if (task.getTaskStatus() == TaskStatus.PENDING) {
                currentPending.add(task)
                task.setStatus(TaskStatus.WAIT_LAUNCH)
                running -= 1
            }
        }

        for (task in currentPending) {

            // THREAD_POOL_EXECUTOR lets the tasks run in parallel instead of on AsyncTask's serial
            // default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        calculateProgress()
    }

    @Synchronized
    private fun calculateProgress() {
        var current = 0L
        var max = 0L
        var active = false
        // Finished tasks count as fully done at their total. Example: a succeeded task of 100
        // bytes and a running one at 20 of 300 give 120 / 400 = 30 %, with active true.
        tasks.values.forEach {
            val currentProgress = it.getProgress()
            when(it.getTaskStatus()) {
                TaskStatus.FAILED, TaskStatus.SUCCEDED -> {
                    current += currentProgress.second
                    max += currentProgress.second
                }
                TaskStatus.PENDING, TaskStatus.RUNNING, TaskStatus.WAIT_LAUNCH -> {
                    current += currentProgress.first
                    max += currentProgress.second
                    active = true
                }
            }

        }
        progress = toPercent(current,max)
        this.active = active

        // Clearing drops finished tasks, so the next batch starts from 0 %; after this,
        // isTaskActive returns false for their ids.
        if (!this.active) {
            tasks.clear()
        }

        Logger.info("calculateProgress: $current / $max / $progress %")
        broadcastProgress()
    }

    fun cancelTask(id: Int) {
        if (tasks.containsKey(id)) {
            // cancel(true) may interrupt the running thread; launchPending below fills the freed
            // slot.
            tasks[id]?.cancel(true)
            tasks.remove(id)
        }
        launchPending()
    }

    /**
     * Syncs OfflinePathStore with what is on disk for each non-null route; returns true only when
     * all are downloaded, and also when there are no routes.
     */
    fun isAllRoutesDownloaded(applicationContext: Context): Boolean {
        var allDownloaded = true
        RealmRepository.instance.routesCopy.forEach { route ->
            if (route == null) return@forEach
            if (DownloadPrompts.helper.isRouteDownloaded(applicationContext,route)) {
                OfflinePathStore.instance.addDownloaded(applicationContext, route.id)
            } else {
                OfflinePathStore.instance.removeDownloaded(applicationContext, route.id)
                allDownloaded = false
            }

        }
        return allDownloaded
    }

    @Synchronized
    fun refresh() {
        launchPending()
    }

    fun enqueueRoute(applicationContext: Context,path: APIRoute) {

        addTask(path.id,RouteDownloadTask(path.id,applicationContext))


    }

    fun getProgress() = progress
    fun enqueueRoutes(applicationContext: Context,listPath: List<Int>) {

        // The category task is always added first under id -1; only routes that are both in the
        // repository and in listPath are queued, and all of them start in one launchPending call.
        putTask(-1, CategoryDownloadTask(applicationContext))

        val routes = RealmRepository.instance.routesCopy

        routes.forEach {
            if (it == null) return@forEach
            if (listPath.contains(it.id)) {
                putTask(it.id,RouteDownloadTask(it.id,applicationContext))

            }
        }
        launchPending()
    }

    fun isActive() = active

    /**
     * True only for PENDING, WAIT_LAUNCH or RUNNING; an unknown id gives false.
     */
    fun isTaskActive(id : Int): Boolean {
        if (!tasks.containsKey(id)) return false
        val status = tasks[id]?.getTaskStatus() ?: return false
        return status != TaskStatus.FAILED && status != TaskStatus.SUCCEDED
    }

    companion object ProgressCalculator {


        val manager: DownloadManager
            get()= instance

        fun getInstance(): DownloadManager = instance
        /**
         * Clamps the result to 0..100 and returns 0 for a zero total; for example, 50 of 200 gives
         * 25, and 250 of 200 gives 100.
         */
        fun toPercent(downloaded: Long, totalDownload : Long): Int {
            if (totalDownload == 0L) return 0
            var result = ((downloaded * 100.0) / totalDownload).toInt()
            if (result < 0) result = 0
            if (result > 100) result = 100
            return result

        }
        private val instance = DownloadManager()
    }

    fun enqueueMissingRoutes(applicationContext: Context) {
        val db = RealmRepository.instance
        // The category task is queued only when there are category files to fetch.
        if (DownloadPrompts.helper.collectCategoryFiles(applicationContext, db.categories).isNotEmpty()) {
            putTask(-1, CategoryDownloadTask(applicationContext))
        }
        db.routesCopy.forEach { route ->
            if (route == null) return@forEach
            // Only routes that were requested but are not on disk are queued; their downloaded
            // mark is removed before queuing.
            if (OfflinePathStore.instance.isRequested(applicationContext, route.id) && !DownloadPrompts.helper.isRouteDownloaded(applicationContext,route)) {
                OfflinePathStore.instance.removeDownloaded(applicationContext, route.id)
                putTask(route.id, RouteDownloadTask(route.id, applicationContext))
            }
        }
        launchPending()

    }

    @Synchronized
    fun updateProgress() {
        calculateProgress()
    }
}
