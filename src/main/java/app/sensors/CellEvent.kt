/*
 * Records one serving cell; mccMnc stays text here and is parsed to a number when packed.
 */
package app.sensors

class CellEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var cellId: Long? = null
    var lac: Int? = null
    var mccMnc: String? = null
}
