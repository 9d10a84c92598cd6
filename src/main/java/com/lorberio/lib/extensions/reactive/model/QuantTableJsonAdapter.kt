/*
 * Reads and writes QuantTable as a JSON object with keys tableNum and matrix, using an int adapter
 * and a list-of-Integer adapter taken from Moshi. Both fields are required and have no defaults,
 * so fromJson needs no mask or reflective constructor. It collects values in nullable locals and
 * builds the object directly after the object ends.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class QuantTableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuantTable>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tableNum", "matrix")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "tableNum")

  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "matrix")

  override fun fromJson(reader: JsonReader): QuantTable {
    var tableNum: Int? = null
    var matrix: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected here with unexpectedNull, which is kept apart from
          // the key being absent.
          tableNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tableNum",
              "tableNum", reader)
        }
        1 -> {
          matrix = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matrix",
              "matrix", reader)
        }
      }
    }
    reader.endObject()
    // A key never seen leaves its local null and raises missingProperty; for {"tableNum":1} this
    // fails on matrix.
    return QuantTable(
        tableNum = tableNum ?: throw Util.missingProperty("tableNum", "tableNum", reader),
        matrix = matrix ?: throw Util.missingProperty("matrix", "matrix", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: QuantTable?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tableNum")
    intAdapter.toJson(writer, value.tableNum)
    writer.name("matrix")
    listOfIntAdapter.toJson(writer, value.matrix)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(QuantTable)"
}
