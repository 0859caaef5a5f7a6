package events

/**
 * Posted on the EventBus by the playback service: the position and duration (ms) of the current
 * item, every second while playing and on each change of item or state.
 */
class PlaybackProgress(time: Long, val duration: Long) {
    val position: Long = time
}
