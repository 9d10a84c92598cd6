package app.util.range

/**
 * An IntRange is a closed range [first, last] of integers.
 */
class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    override fun isEmpty(): Boolean {
        return first > last
    }

    fun contains(value: Int): Boolean {
        return first <= value && value <= last
    }

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // All empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..3.
            return isEmpty() && other.isEmpty() || first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        // Every empty range hashes to -1, which keeps the hash consistent with equals.
        return if (isEmpty()) {
            -1
        } else {
            31 * first + last
        }
    }

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
