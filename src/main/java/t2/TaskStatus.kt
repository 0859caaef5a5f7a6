/*
 * Lifecycle states of a download task: queued, being launched, running, failed or succeeded.
 */
package t2

enum class TaskStatus {
    PENDING,
    WAIT_LAUNCH,
    RUNNING,
    FAILED,
    SUCCEDED,
}
