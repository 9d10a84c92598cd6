/*
 * Converts TimeStamps to and from a JSON object with three optional date keys. fromJson matches
 * keys through options and decodes each with one shared Date adapter. It tracks which keys were
 * read in a bitmask, then builds the object directly or through a cached reflective defaults
 * constructor. toJson writes all three keys in a fixed order.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class TimeStampsJsonAdapter(moshi: Moshi) : JsonAdapter<TimeStamps>() {

    /**
     * Cached after the first lookup; concurrent lookups store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TimeStamps>? = null

    private val options: JsonReader.Options =
        JsonReader.Options.of("createdAt", "processedAt", "modifiedAt")
    /**
     * One adapter serves all three fields; creating it fails if the given Moshi has no adapter for
     * Date.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter<Date?>(
        Date::class.java,
        emptySet(),
        "fileCreated"
    )

    override fun fromJson(reader: JsonReader): TimeStamps {
        var fileCreated: Date? = null
        var fileProcessed: Date? = null
        var fileModified: Date? = null
        // One bit per constructor parameter; a cleared bit means the value was read
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognized keys and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fileCreated = nullableDateAdapter.fromJson(reader)
                    // Fields start at bit 0 here because TimeStamps has no parameter that the
                    // adapter leaves out.
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    fileProcessed = nullableDateAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    fileModified = nullableDateAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
            }
        }
        reader.endObject()
        // Reading all three keys clears bits 0 to 2, giving -1 and not 7, which is -8.
        if (mask == -8) {
            return TimeStamps(
                    fileCreated = fileCreated,
                    fileProcessed = fileProcessed,
                    fileModified = fileModified
            )
        } else {
            // The synthetic defaults constructor fills in every parameter whose bit is still set
            val localConstructor: Constructor<TimeStamps> = this.constructorRef
                ?: TimeStamps::class.java.getDeclaredConstructor(
                    Date::class.java,
                    Date::class.java,
                    Date::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Absent fields default to null, which is also what their locals hold, so both
            // branches build the same values.
            return localConstructor.newInstance(
                fileCreated,
                fileProcessed,
                fileModified,
                mask,
                null
            )
        }
    }

    /**
     * Null values are rejected; wrap this adapter with nullSafe to allow them.
     */
    override fun toJson(writer: JsonWriter, value: TimeStamps?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("createdAt")
        // Keys are written under their JSON names, not the property names.
        nullableDateAdapter.toJson(writer, value.fileCreated)

        writer.name("processedAt")
        nullableDateAdapter.toJson(writer, value.fileProcessed)

        writer.name("modifiedAt")
        nullableDateAdapter.toJson(writer, value.fileModified)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TimeStamps)"
}
