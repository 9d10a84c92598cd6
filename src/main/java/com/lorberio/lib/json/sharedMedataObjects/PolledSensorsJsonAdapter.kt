/*
 * Reads and writes PolledSensors as a JSON object holding eight arrays, one per sensor kind. Each
 * array goes through a List adapter that Moshi builds from the element type, so every element is
 * read by that type's own adapter, such as the Gyro adapter. fromJson records which keys appeared
 * and applies only those to a new PolledSensors, which keeps the empty-list defaults for the rest.
 * toJson writes the keys in the order of the options list.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PolledSensorsJsonAdapter(moshi: Moshi) : JsonAdapter<PolledSensors>() {
    /**
     * Indices 0 to 7 follow this order and must stay in step with the when branches and field
     * assignments in fromJson.
     */
    private val options = JsonReader.Options.of("accel", "connectedCellId", "gps", "gyro", "lightMeter",
            "pressure", "visibleBluetooth", "visibleWifi")

    /**
     * Types.newParameterizedType builds the List<Accel> type at run time, since Kotlin generics
     * are erased; the string argument only names the field in lookup errors. The seven adapters
     * below follow the same form.
     */
    private val nullableListOfAccelAdapter = moshi.adapter<List<Accel>?>(Types.newParameterizedType(List::class.java,
            Accel::class.java), emptySet(), "accel")

    private val nullableListOfConnectedCellIdAdapter = moshi.adapter<List<ConnectedCellId>?>(Types.newParameterizedType(List::class.java,
            ConnectedCellId::class.java), emptySet(), "connectedCellId")

    private val nullableListOfGpsEntryAdapter = moshi.adapter<List<GpsEntry>?>(Types.newParameterizedType(List::class.java,
            GpsEntry::class.java), emptySet(), "gps")

    private val nullableListOfGyroAdapter = moshi.adapter<List<Gyro>?>(Types.newParameterizedType(List::class.java,
            Gyro::class.java), emptySet(), "gyro")

    private val nullableListOfLightMeterAdapter = moshi.adapter<List<LightMeter>?>(Types.newParameterizedType(List::class.java,
            LightMeter::class.java), emptySet(), "lightMeter")

    private val nullableListOfPressureAdapter = moshi.adapter<List<Pressure>?>(Types.newParameterizedType(List::class.java,
            Pressure::class.java), emptySet(), "pressure")

    private val nullableListOfVisibleBluetoothAdapter = moshi.adapter<List<VisibleBluetooth>?>(Types.newParameterizedType(List::class.java,
            VisibleBluetooth::class.java), emptySet(), "visibleBluetooth")

    private val nullableListOfVisibleWifiAdapter = moshi.adapter<List<VisibleWifi>?>(Types.newParameterizedType(List::class.java,
            VisibleWifi::class.java), emptySet(), "visibleWifi")

    override fun toString(): String = "GeneratedJsonAdapter(PolledSensors)"

    override fun fromJson(reader: JsonReader): PolledSensors {
        reader.beginObject()
        // Locals start null, but a null here reaches the result only when the matching _set flag
        // is true.
        var accel: List<Accel>? = null
        var connectedCellId: List<ConnectedCellId>? = null
        var gps: List<GpsEntry>? = null
        var gyro: List<Gyro>? = null
        var lightMeter: List<LightMeter>? = null
        var pressure: List<Pressure>? = null
        var visibleBluetooth: List<VisibleBluetooth>? = null
        var visibleWifi: List<VisibleWifi>? = null
        // The flags separate an absent key from one whose value is JSON null, which matters here
        // because the defaults are empty lists, not null.
        var accel_set = false
        var connectedCellId_set = false
        var gps_set = false
        var gyro_set = false
        var lightMeter_set = false
        var pressure_set = false
        var visibleBluetooth_set = false
        var visibleWifi_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accel = nullableListOfAccelAdapter.fromJson(reader)
                    accel_set = true
                }
                1 -> {
                    connectedCellId = nullableListOfConnectedCellIdAdapter.fromJson(reader)
                    connectedCellId_set = true
                }
                2 -> {
                    gps = nullableListOfGpsEntryAdapter.fromJson(reader)
                    gps_set = true
                }
                3 -> {
                    gyro = nullableListOfGyroAdapter.fromJson(reader)
                    gyro_set = true
                }
                4 -> {
                    lightMeter = nullableListOfLightMeterAdapter.fromJson(reader)
                    lightMeter_set = true
                }
                5 -> {
                    pressure = nullableListOfPressureAdapter.fromJson(reader)
                    pressure_set = true
                }
                6 -> {
                    visibleBluetooth = nullableListOfVisibleBluetoothAdapter.fromJson(reader)
                    visibleBluetooth_set = true
                }
                7 -> {
                    visibleWifi = nullableListOfVisibleWifiAdapter.fromJson(reader)
                    visibleWifi_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Any key outside the eight names is skipped along with its whole value, so
                    // reading continues with the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = PolledSensors()
        // For input {"gps": null, "gyro": [{"roll": 1.5}]}, gps becomes null and gyro becomes a
        // one-element list whose Gyro has roll 1.5. The six absent keys keep their empty lists.
        result.accel = if (accel_set) accel else result.accel
        result.connectedCellId = if (connectedCellId_set) connectedCellId else result.connectedCellId
        result.gps = if (gps_set) gps else result.gps
        result.gyro = if (gyro_set) gyro else result.gyro
        result.lightMeter = if (lightMeter_set) lightMeter else result.lightMeter
        result.pressure = if (pressure_set) pressure else result.pressure
        result.visibleBluetooth = if (visibleBluetooth_set) visibleBluetooth else result.visibleBluetooth
        result.visibleWifi = if (visibleWifi_set) visibleWifi else result.visibleWifi
        return result
    }

    override fun toJson(writer: JsonWriter, value: PolledSensors?) {
        // Only the object itself must be non-null; null lists inside it are passed on to their
        // adapters.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in a fixed order whatever order they were read in, so a read and write round
        // trip may reorder them.
        writer.beginObject()
        writer.name("accel")
        // A null list writes JSON null only with serializeNulls on; otherwise its key is omitted,
        // and reading it back then gives an empty list, not null.
        nullableListOfAccelAdapter.toJson(writer, value.accel)
        writer.name("connectedCellId")
        nullableListOfConnectedCellIdAdapter.toJson(writer, value.connectedCellId)
        writer.name("gps")
        nullableListOfGpsEntryAdapter.toJson(writer, value.gps)
        writer.name("gyro")
        nullableListOfGyroAdapter.toJson(writer, value.gyro)
        writer.name("lightMeter")
        nullableListOfLightMeterAdapter.toJson(writer, value.lightMeter)
        writer.name("pressure")
        nullableListOfPressureAdapter.toJson(writer, value.pressure)
        writer.name("visibleBluetooth")
        nullableListOfVisibleBluetoothAdapter.toJson(writer, value.visibleBluetooth)
        writer.name("visibleWifi")
        nullableListOfVisibleWifiAdapter.toJson(writer, value.visibleWifi)
        writer.endObject()
    }
}
