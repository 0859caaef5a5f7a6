/*
 * Lazily returns elements of the wrapped sequence only up to the first one that fails the
 * predicate, then stops for good, behaving like takeWhile rather than a filter. Each iterator
 * holds one element of lookahead and a three-value state. hasNext fetches that element, and next
 * hands it over and clears it.
 */
package sequences

/**
 * A sequence that returns values from the underlying [sequence] as long as they match
 * the [predicate].
 */
class FilteringSequence<T>(
        private val sequence: Sequence<T>,
        private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = FilteringIterator()

    private inner class FilteringIterator : Iterator<T> {

        // State goes from -1 to 1 when a matching element is waiting. It goes from -1 to 0 on
        // exhaustion or the first failing element. Nothing ever leaves 0.
        private var state = -1 // -1 for unknown, 0 for done, 1 for continue
        private var nextItem: T? = null

        private val iterator = sequence.iterator()

        // With elements 1, 2, 5, 3 and the predicate "less than 4", this yields 1 and 2, then ends
        // at 5. The 3 is never read.
        private fun computeNext() {
            if (iterator.hasNext()) {
                val e = iterator.next()
                if (predicate(e)) {
                    state = 1
                    nextItem = e
                    return
                }
            }
            state = 0
        }

        // Calling this repeatedly does not advance, because an element is fetched only while the
        // state is -1.
        override fun hasNext(): Boolean {
            if (state == -1)
                computeNext()
            return state == 1
        }

        override fun next(): T {
            if (state == -1) computeNext()
            if (state == 0) throw NoSuchElementException()
            val result = nextItem
            @Suppress("UNCHECKED_CAST")
            nextItem = null
            // Resetting to -1 makes the next hasNext or next fetch a new element. next also works
            // without a prior hasNext.
            state = -1
            return result as T
        }
    }
}
