/*
 * Holds a required table number and a required list of integers, and is Java-serializable.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class QuantTable(
    @Json(name = "tableNum")
    val tableNum: Int,

    @Json(name = "matrix")
    val matrix: List<Int>
) : Serializable
