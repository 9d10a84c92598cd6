/*
 * Holds the Reactive extension's JSON payload: lists of segment and app1 strings, optional
 * timestamps, endianness, OS details, offset and time-zone flag. The name, "Reactive" by default,
 * is @Transient and so is left out of JSON; name and version are both passed to ExtensionModel.
 */
package com.lorberio.lib.extensions.reactive.model

import com.lorberio.lib.extension.base.model.ExtensionModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactImageExtensionModel(
  @Transient
  override val name: String = "Reactive",

  @Json(name = "version")
  override val version: String = "1.0.0",

  @Json(name = "segments")
  var segments: MutableList<String> = arrayListOf(),

  @Json(name = "app1")
  var app1: MutableList<String> = arrayListOf(),

  @Json(name = "timestamps")
  var timeStamps: TimeStamps? = null,

  @Json(name = "endianness")
  var endianness: String? = null,

  @Json(name = "osVersion")
  var osVersion: String? = null,

  @Json(name = "osBuildNumber")
  var osBuildNumber: String? = null,

  @Json(name = "offset")
  var offset: String? = null,

  @Json(name = "autoTimeZone")
  var autoTimeZone: Boolean? = null

): ExtensionModel(name, version)
