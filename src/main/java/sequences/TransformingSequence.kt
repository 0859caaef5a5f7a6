package sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence].
 */
class TransformingSequence<T, R>(
        private val sequence: Sequence<T>,
        private val transformer: (T) -> R) : Sequence<R> {

    override fun iterator(): Iterator<R> = TransformingIterator()

    /**
     * Passes the original source and transformer instead of this sequence, so TransformingIterator
     * is not involved.
     */
    fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        return FlatteningSequence(sequence, transformer, iterator)
    }

    private inner class TransformingIterator : Iterator<R> {
        private val iterator: Iterator<T> = sequence.iterator()

        override fun hasNext() = iterator.hasNext()
        /**
         * The transformer runs on every next call and its result is not cached.
         */
        override fun next(): R = transformer(iterator.next())
    }
}
