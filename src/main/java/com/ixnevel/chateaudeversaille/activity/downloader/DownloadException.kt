package com.ixnevel.chateaudeversaille.activity.downloader

/**
 * Only the cause's message is kept, and it may be null. The throwable is not attached as the
 * cause.
 */
class DownloadException(
    /**
     * Message to show in log.
     */
    val logMessage: String,
    throwable: Throwable
) : Exception(throwable.message)
