/*
 * Serializable crash report model for Moshi. deviceModel and osVersion default to the running
 * device's Build values, platform to "Android", sdkVersion to a fixed string and fatal to true,
 * while the other fields start as null.
 */
package com.lorberio.lib.crash.net

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Crash : Serializable {
    @Json(name = "hostIdentifier")
    var hostIdentifier: String? = null

    @Json(name = "deviceModel")
    var deviceModel: String? = Build.MODEL

    @Json(name = "osVersion")
    var osVersion: String? = Build.VERSION.RELEASE

    @Json(name = "platform")
    var platform: String = "Android"

    @Json(name = "sdkVersion")
    var sdkVersion: String? = "1.15.1"

    @Json(name = "additionalInfo")
    var additionalInfo: Map<String, String>? = null

    @Json(name = "hostAppVersion")
    var hostAppVersion: String? = null

    @Json(name = "stacktrace")
    var stacktrace: String? = null

    /**
     * The Kotlin property is isFatal, but it is serialized under the key "fatal".
     */
    @Json(name = "fatal")
    var isFatal: Boolean = true
}
