/*
 * Converts Crash to and from JSON for Moshi. fromJson reads every recognised key into a local
 * variable and records whether it was present, then builds a default Crash and overwrites only the
 * fields that were sent, so absent keys keep the constructor defaults. Unknown keys are skipped;
 * "fatal" and "platform" may be absent but not null. toJson requires a non-null Crash and writes
 * all nine fields in a fixed order through the Map, String and Boolean adapters obtained at
 * construction.
 */
package com.lorberio.lib.crash.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

class CrashJsonAdapter(moshi: Moshi) : JsonAdapter<Crash>() {
    /**
     * The order fixes the indices selectName returns, from 0 for additionalInfo to 8 for
     * stacktrace; the when branches in fromJson must match it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "additionalInfo",
        "deviceModel",
        "hostAppVersion",
        "hostIdentifier",
        "fatal",
        "osVersion",
        "platform",
        "sdkVersion",
        "stacktrace"
    )

    /**
     * Built from a parameterized Map<String, String> type so Moshi resolves the key and value
     * types instead of a raw Map.
     */
    private val nullableMutableMapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "additionalInfo")
    /**
     * One String adapter is shared by all the nullable string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceModel")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isFatal")
    /**
     * The lookup is the same as for the nullable strings; platform's non-null rule is enforced in
     * fromJson, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "platform")

    override fun toString(): String {
        return "GeneratedJsonAdapter(Crash)"
    }

    override fun fromJson(reader: JsonReader): Crash {
        reader.beginObject()
        var additionalInfo: Map<String, String>? = null
        // Each _isSet flag tells an explicit JSON null apart from an absent key. For example,
        // {"deviceModel":null} leaves deviceModel null, while {} keeps Build.MODEL.
        var additionalInfo_isSet = false
        var deviceModel: String? = null
        var deviceModel_isSet = false
        var hostAppVersion: String? = null
        var hostAppVersion_isSet = false
        var hostIdentifier: String? = null
        var hostIdentifier_isSet = false
        // fatal and platform need no flag because a null for them is rejected while reading, so a
        // null left here can only mean the key was absent.
        var fatal: Boolean? = null
        var osVersion: String? = null
        var osVersion_isSet = false
        var platform: String? = null
        var sdkVersion: String? = null
        var sdkVersion_isSet = false
        var stacktrace: String? = null
        var stacktrace_isSet = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // -1 means no option matched; both the name and its value are skipped so the
                    // reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    additionalInfo = nullableMutableMapOfStringStringAdapter.fromJson(reader)
                    additionalInfo_isSet = true
                }

                1 -> {
                    deviceModel = nullableStringAdapter.fromJson(reader)
                    deviceModel_isSet = true
                }

                2 -> {
                    hostAppVersion = nullableStringAdapter.fromJson(reader)
                    hostAppVersion_isSet = true
                }

                3 -> {
                    hostIdentifier = nullableStringAdapter.fromJson(reader)
                    hostIdentifier_isSet = true
                }

                4 -> {
                    fatal = booleanAdapter.fromJson(reader)
                    // The error names both the Kotlin property isFatal and the JSON key "fatal".
                    if (fatal == null) throw Util.unexpectedNull("isFatal", "fatal", reader)
                }

                5 -> {
                    osVersion = nullableStringAdapter.fromJson(reader)
                    osVersion_isSet = true
                }

                6 -> {
                    platform = stringAdapter.fromJson(reader)
                    if (platform == null) throw Util.unexpectedNull("platform", "platform", reader)
                }

                7 -> {
                    sdkVersion = nullableStringAdapter.fromJson(reader)
                    sdkVersion_isSet = true
                }

                8 -> {
                    stacktrace = nullableStringAdapter.fromJson(reader)
                    stacktrace_isSet = true
                }
            }
        }


        reader.endObject()

        // The Crash is created first so that its constructor defaults can serve as fallbacks for
        // keys that were not read.
        val result = Crash()
        result.additionalInfo = if (additionalInfo_isSet) additionalInfo else result.additionalInfo
        result.deviceModel = if (deviceModel_isSet) deviceModel else result.deviceModel
        result.hostAppVersion = if (hostAppVersion_isSet) hostAppVersion else result.hostAppVersion
        result.hostIdentifier = if (hostIdentifier_isSet) hostIdentifier else result.hostIdentifier
        // The Elvis operator is enough here because fatal is null only when "fatal" was absent.
        result.isFatal = fatal ?: result.isFatal
        result.osVersion = if (osVersion_isSet) osVersion else result.osVersion
        result.platform = platform ?: result.platform
        result.sdkVersion = if (sdkVersion_isSet) sdkVersion else result.sdkVersion
        result.stacktrace = if (stacktrace_isSet) stacktrace else result.stacktrace

        return result
    }

    override fun toJson(writer: JsonWriter, value_: Crash?) {
        // Passing null fails here; wrapping the adapter with nullSafe() is required for nullable
        // values, and the !! below depends on this check.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Null fields are passed to the writer as well; whether they appear in the output depends
        // on the writer's serializeNulls setting.
        writer.name("additionalInfo")
        nullableMutableMapOfStringStringAdapter.toJson(writer, value_!!.additionalInfo)
        writer.name("deviceModel")
        nullableStringAdapter.toJson(writer, value_.deviceModel)
        writer.name("hostAppVersion")
        nullableStringAdapter.toJson(writer, value_.hostAppVersion)
        writer.name("hostIdentifier")
        nullableStringAdapter.toJson(writer, value_.hostIdentifier)
        writer.name("fatal")
        booleanAdapter.toJson(writer, value_.isFatal)
        writer.name("osVersion")
        nullableStringAdapter.toJson(writer, value_.osVersion)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("sdkVersion")
        nullableStringAdapter.toJson(writer, value_.sdkVersion)
        writer.name("stacktrace")
        nullableStringAdapter.toJson(writer, value_.stacktrace)
        writer.endObject()
    }
}
