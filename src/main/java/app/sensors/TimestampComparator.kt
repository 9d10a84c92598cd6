/*
 * Orders sensor events by ascending timestamp using the timestamps' own compareTo; equal times
 * compare as 0.
 */
package app.sensors

class TimestampComparator : Comparator<PolledSensorEvent> {
    override fun compare(o1: PolledSensorEvent, o2: PolledSensorEvent): Int {
        return o1.timestamp.compareTo(o2.timestamp)
    }
}
