/*
 * Converts CertificateRequest to and from JSON for Moshi. fromJson walks the object once, matching
 * each key against the options table and handing values to the Boolean and String adapters
 * obtained from the Moshi instance at construction. Unknown keys are skipped, and both fields must
 * be present and non-null or a JsonDataException is thrown. toJson rejects a null request and
 * writes both fields in a fixed order.
 */
package com.lorberio.lib.certificates.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class CertificateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CertificateRequest>() {
    /**
     * selectName returns an index into this list, so the when branches below depend on its order:
     * 0 is userConsented, 1 is email.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userConsented", "email")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "userConsented")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "email")

    override fun toString(): String {
        return "GeneratedJsonAdapter(CertificateRequest)"
    }

    override fun fromJson(reader: JsonReader): CertificateRequest {
        reader.beginObject()
        var userConsented: Boolean? = null
        var email: String? = null

        while (reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                -1 -> {
                    // -1 means the key matched no option; skipping both the name and its value
                    // leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    userConsented = booleanAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, separately from an absent key, which
                    // is reported only after the loop.
                    if (userConsented == null) throw Util.unexpectedNull(
                        "userConsented",
                        "userConsented",
                        reader
                    )
                }

                1 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) throw Util.unexpectedNull("email", "email", reader)
                }
            }
        }

        reader.endObject()
        // Checked only after endObject so keys may come in any order; if a key repeats, the last
        // value read wins.
        if (userConsented == null) throw Util.missingProperty(
            "userConsented",
            "userConsented",
            reader
        )
        if (email == null) throw Util.missingProperty("email", "email", reader)

        return CertificateRequest(userConsented, email)
    }

    override fun toJson(writer: JsonWriter, value_: CertificateRequest?) {
        // Nullable values must be wrapped with nullSafe(); the !! below relies on this check
        // having passed.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("userConsented")
        booleanAdapter.toJson(writer, value_!!.userConsented)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
