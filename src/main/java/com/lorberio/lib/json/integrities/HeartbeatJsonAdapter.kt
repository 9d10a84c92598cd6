/*
 * Reads and writes Heartbeat as a JSON object with timestamp and syncPending. fromJson records in
 * a bit mask which keys appeared. When either key is missing, it calls Heartbeat's defaulting
 * constructor so that the data class defaults apply.
 */
package com.lorberio.lib.json.integrities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.Date
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.internal.Util

class HeartbeatJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Heartbeat>() {
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "syncPending")

    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(Date::class.java, emptySet(), "timestamp")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "syncPending")

    /**
     * Found by reflection on first need and then reused; volatile makes a stored reference visible
     * across threads.
     */
    @Volatile
    private var constructorRef: Constructor<Heartbeat>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Heartbeat)"

    override fun fromJson(reader: JsonReader): Heartbeat {
        reader.beginObject()
        // All bits start set; bit 0 is cleared when timestamp is read, and bit 1 when syncPending
        // is read.
        var mask = -1
        var timestamp: Date? = null
        var syncPending: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null timestamp throws rather than falling back to the default,
                    // because the property is non-null.
                    timestamp = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    syncPending = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> { /* no-op */ }
            }
        }
        reader.endObject()

        // 0xfffffffc is -1 with bits 0 and 1 cleared. Example: with only timestamp present the
        // mask is 0xfffffffe, so the else branch runs and syncPending takes its default null.
        return if (mask == 0xfffffffc.toInt()) {
            // Both properties were read
            Heartbeat(
                timestamp = timestamp as Date,
                syncPending = syncPending
            )
        } else {
            // Use the defaulting constructor for properties that were absent
            val ctor = constructorRef ?: Heartbeat::class.java.getDeclaredConstructor(
                Date::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { constructorRef = it }

            // Each bit still set in mask makes the constructor use the default for that argument,
            // so a missing timestamp becomes the current Date; the trailing null fills the marker
            // parameter.
            ctor.newInstance(
                // timestamp: null when absent, so the default applies
                timestamp as Any?,
                // syncPending: null when absent, so the default applies
                syncPending as Any?,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Heartbeat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        dateAdapter.toJson(writer, value.timestamp)
        writer.name("syncPending")
        nullableBooleanAdapter.toJson(writer, value.syncPending)
        writer.endObject()
    }
}
