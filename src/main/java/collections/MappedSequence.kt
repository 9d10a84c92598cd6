/*
 * Wraps a sequence so that each element goes through transform lazily, one element per next()
 * call; every iterator() call starts a new pass over the source.
 */
package collections

class MappedSequence<T, R>(private val source: Sequence<T>, private val transform: (T) -> R) :
    Sequence<R> {
    override fun iterator(): Iterator<R> {
        return MappedIterator()
    }

    private inner class MappedIterator : Iterator<R> {
        private val sourceIterator = source.iterator()

        override fun hasNext(): Boolean {
            return sourceIterator.hasNext()
        }

        override fun next(): R {
            return transform(sourceIterator.next())
        }
    }
}
