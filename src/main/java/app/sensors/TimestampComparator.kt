package app.sensors

/**
 * Oldest first; equal timestamps compare as 0.
 */
class TimestampComparator : Comparator<SensorEvent2> {
    override fun compare(o1: SensorEvent2, o2: SensorEvent2): Int {
        return o1.timestamp.compareTo(o2.timestamp)
    }
}
