package com.lorberio.lib.json.popd

import com.squareup.moshi.JsonClass
import java.io.Serializable
import xc.g_2

@JsonClass(generateAdapter = true)
class FocusPointData : Serializable {
    /**
     * Non-null with a default: a missing key keeps "5", but an explicit JSON null is rejected.
     */
    @g_2(name = "algorithm")
    var algorithm: String = "5"

    @g_2(name ="calibration")
    var calibration: String? = null

    @g_2(name ="excessiveMovement")
    var excessiveMovement: Boolean? = null

    @g_2(name ="focalMap")
    var focalMap: List<Float>? = null

    @g_2(name ="testSuccess")
    var testSuccess: Boolean? = null

}
