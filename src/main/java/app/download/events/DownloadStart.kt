package app.download.events

/**
 * Event for the start of a download; screens subscribe to it on the event bus.
 */
class DownloadStart
