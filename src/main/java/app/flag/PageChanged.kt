package app.flag

/**
 * Posted on the EventBus when the station pager shows another page, so that the pages scroll back
 * to their top.
 */
class PageChanged
