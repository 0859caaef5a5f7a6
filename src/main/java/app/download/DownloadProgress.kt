/*
 * Carries whether a download is still running and its progress value.
 */
package app.download

class DownloadProgress(val stillDownloading: Boolean, val progress: Int)
