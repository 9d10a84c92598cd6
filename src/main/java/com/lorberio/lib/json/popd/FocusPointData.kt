/*
 * Serializable Moshi model of five JSON properties; every property is nullable and starts null
 * except algorithm.
 */
package com.lorberio.lib.json.popd

import com.squareup.moshi.JsonClass
import java.io.Serializable
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class FocusPointData : Serializable {
    @Json(name = "algorithm")
    var algorithm: String = "5"

    @Json(name ="calibration")
    var calibration: String? = null

    @Json(name ="excessiveMovement")
    var excessiveMovement: Boolean? = null

    @Json(name ="focalMap")
    var focalMap: List<Float>? = null

    @Json(name ="testSuccess")
    var testSuccess: Boolean? = null

}
