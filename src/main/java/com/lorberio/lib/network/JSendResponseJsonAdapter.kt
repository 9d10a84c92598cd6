/*
 * Converts JSendResponse<T> to and from JSON, building one adapter for each concrete type
 * argument. Reading matches each key against a fixed options table. It decodes data with the
 * adapter for T and decodes message and status as nullable strings. Writing emits the three fields
 * in a fixed order.
 */
package com.lorberio.lib.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

internal class JSendResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
    JsonAdapter<JSendResponse<T>>() {
    // Checked before the adapters below are looked up.
    init {
        // Exactly one type argument must be supplied; for example, JSendResponse<TokenData> yields
        // the array [TokenData].
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
                    "but received ${types.size}"
        }
    }

    /**
     * The index of each name here must match the when branches in fromJson: 0 is data, 1 is
     * message and 2 is status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val nullableTNullableAnyAdapter: JsonAdapter<T> = moshi.adapter(
        types[0],
        emptySet(), "data")

    /**
     * This one adapter serves both message and status.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "message")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("JSendResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): JSendResponse<T> {
        reader.beginObject()
        var dataValue: T? = null
        // The set flags record which keys appeared, so an absent key keeps the default field value
        // instead of being overwritten.
        var dataSet = 0
        var messageValue: String? = null
        var messageSet = 0
        var statusValue: String? = null
        var statusSet = 0
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dataValue = nullableTNullableAnyAdapter.fromJson(reader)
                    dataSet = 1
                }
                1 -> {
                    messageValue = nullableStringAdapter.fromJson(reader)
                    messageSet = 1
                }
                2 -> {
                    statusValue = nullableStringAdapter.fromJson(reader)
                    statusSet = 1
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra server fields do
                    // not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = JSendResponse<T>()
        // For example, {"status":"success"} sets only statusSet, so data and message remain null.
        result.data = if (dataSet == 0) result.data else dataValue
        result.message = if (messageSet == 0) result.message else messageValue
        result.status = if (statusSet == 0) result.status else statusValue
        return result
    }

    override fun toJson(writer: JsonWriter, value_: JSendResponse<T>?) {
        if (value_ == null) {
            // A null envelope is rejected here; callers that need to write null must wrap the
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() " +
                    "to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value_.data)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
