package sequences

/**
 * A sequence that maps each value of the underlying [sequence] with [transformer], then yields every
 * element of the iterator that [iterator] gives for that result, in order.
 */
class FlatteningSequence<T, R, E>(
        private val sequence: Sequence<T>,
        private val transformer: (T) -> R,
        private val iterator: (R) -> Iterator<E>) : Sequence<E> {

    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private val source = sequence.iterator()
        private var current: Iterator<E>? = null

        private fun advance(): Boolean {
            while (current?.hasNext() != true) {
                if (!source.hasNext()) return false
                current = iterator(transformer(source.next()))
            }
            return true
        }

        override fun hasNext(): Boolean = advance()

        override fun next(): E {
            if (!advance()) throw NoSuchElementException()
            return current!!.next()
        }
    }
}
