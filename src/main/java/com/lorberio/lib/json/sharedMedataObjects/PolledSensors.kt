/*
 * Groups readings into one list per sensor kind, each under its own JSON key. Lists start empty,
 * not null, so a new object or JSON lacking a key yields an empty list; only an explicit JSON null
 * makes a field null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable

@JsonClass(generateAdapter = true)
class PolledSensors : Serializable {
    @Json(name = "accel")
    var accel: List<Accel>? = emptyList()

    @Json(name = "connectedCellId")
    var connectedCellId: List<ConnectedCellId>? = emptyList()

    @Json(name = "gps")
    var gps: List<GpsEntry>? = emptyList()

    @Json(name = "gyro")
    var gyro: List<Gyro>? = emptyList()

    @Json(name = "lightMeter")
    var lightMeter: List<LightMeter>? = emptyList()

    @Json(name = "pressure")
    var pressure: List<Pressure>? = emptyList()

    @Json(name = "visibleBluetooth")
    var visibleBluetooth: List<VisibleBluetooth>? = emptyList()

    @Json(name = "visibleWifi")
    var visibleWifi: List<VisibleWifi>? = emptyList()
}
