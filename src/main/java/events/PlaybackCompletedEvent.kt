package events

/**
 * Posted on the EventBus by the playback service when the current item has played to its end.
 */
class PlaybackCompletedEvent
