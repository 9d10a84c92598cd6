/*
 * Converts ReactVideoExtensionModel to and from a JSON object, with one key per field except name.
 * fromJson accepts keys in any order and decodes each through child adapters built once in the
 * constructor. It records which keys appeared in a bitmask, then calls the primary constructor
 * when all eight appeared, or a cached reflective defaults constructor so absent fields take their
 * declared defaults. toJson writes the eight keys in a fixed order through the same child
 * adapters. The cached constructor is the only state that changes after the adapter is built.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReactVideoExtensionModelJsonAdapter(moshi: Moshi) : JsonAdapter<ReactVideoExtensionModel>() {

    /**
     * Looked up on first need; two threads may both look it up, but each stores the same
     * constructor, so the race only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<ReactVideoExtensionModel>? = null

    /**
     * An entry's position here is the index selectName returns in fromJson, so reordering entries
     * means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "version",
            "audioChannels", "atoms",
            "timestamps", "osVersion", "osBuildNumber", "offset", "autoTimeZone"
        )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "version"
        )
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(
            Int::class.javaObjectType,
            emptySet(),
            "audioChannels"
        )
    /**
     * Built from a parameterized List type so Moshi resolves the element adapter for MpegAtom.
     */
    private val mutableListOfMpegAtomAdapter: JsonAdapter<MutableList<MpegAtom>> =
        moshi.adapter<MutableList<MpegAtom>>(
            Types.newParameterizedType(MutableList::class.java, MpegAtom::class.java),
            emptySet(),
            "atoms"
        )
    private val nullableTimeStampsAdapter: JsonAdapter<TimeStamps?> =
        moshi.adapter<TimeStamps?>(
            TimeStamps::class.java,
            emptySet(),
            "timeStamps"
        )
    /**
     * Shared by osVersion, osBuildNumber and offset.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "osVersion"
    )
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(
            Boolean::class.javaObjectType,
            emptySet(),
            "autoTimeZone"
        )

    /**
     * A missing key leaves its local null and its mask bit set; an explicit JSON null is an error
     * only for version and atoms.
     */
    override fun fromJson(reader: JsonReader): ReactVideoExtensionModel {
        var version: String? = null
        var audioChannels: Int? = null
        var atoms: MutableList<MpegAtom>? = null
        var timeStamps: TimeStamps? = null
        var osVersion: String? = null
        var osBuildNumber: String? = null
        var offset: String? = null
        var autoTimeZone: Boolean? = null
        // One bit per constructor parameter; a cleared bit means the value was read
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested or not.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    version =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("version", "version", reader)
                    // Bit 0 belongs to name, so the fields read from JSON use bits 1 to 8.
                    mask = mask and (1 shl 1).inv()
                }
                1 -> {
                    // Unlike version, a JSON null here is kept as null.
                    audioChannels = nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
                2 -> {
                    atoms = mutableListOfMpegAtomAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("atoms", "atoms", reader)
                    mask = mask and (1 shl 3).inv()
                }

                3 -> {
                    timeStamps = nullableTimeStampsAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }

                4 -> {
                    osVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 5).inv()
                }

                5 -> {
                    osBuildNumber = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }

                6 -> {
                    offset = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 7).inv()
                }

                7 -> {
                    autoTimeZone = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }
            }
        }
        reader.endObject()
        // With bits 1 to 8 cleared and bit 0 still set, mask is -1 and not 510, which is -511; any
        // absent key leaves a higher value, for example missing atoms sets bit 3 and gives -503.
        if (mask == -511) {
            // Every parameter except name was read, so only name takes its default
            return ReactVideoExtensionModel(
                version = version as String,
                audioChannels = audioChannels,
                atoms = atoms as MutableList<MpegAtom>,
                timeStamps = timeStamps,
                osVersion = osVersion,
                osBuildNumber = osBuildNumber,
                offset = offset,
                autoTimeZone = autoTimeZone
            )
        } else {
            // The synthetic defaults constructor fills in every parameter whose bit is still set
            val localConstructor: Constructor<ReactVideoExtensionModel> = this.constructorRef
                ?: ReactVideoExtensionModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    MutableList::class.java,
                    TimeStamps::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // name gets null here, but its set bit makes the constructor use ReactiveVideo; a
            // missing version likewise becomes 1.0.0 and missing atoms an empty list.
            return localConstructor.newInstance(
                null,
                version,
                audioChannels,
                atoms,
                timeStamps,
                osVersion,
                osBuildNumber,
                offset,
                autoTimeZone,
                mask,
                null
            )
        }
    }

    /**
     * Null input is rejected; wrapping this adapter with nullSafe allows it.
     */
    override fun toJson(writer: JsonWriter, value: ReactVideoExtensionModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // name is never written, so a round trip relies on its default.
        writer.beginObject()
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("audioChannels")
        nullableIntAdapter.toJson(writer, value.audioChannels)
        writer.name("atoms")
        mutableListOfMpegAtomAdapter.toJson(writer, value.atoms)
        // The key is timestamps although the property is timeStamps.
        writer.name("timestamps")
        nullableTimeStampsAdapter.toJson(writer, value.timeStamps)
        writer.name("osVersion")
        nullableStringAdapter.toJson(writer, value.osVersion)
        writer.name("osBuildNumber")
        nullableStringAdapter.toJson(writer, value.osBuildNumber)
        writer.name("offset")
        nullableStringAdapter.toJson(writer, value.offset)
        writer.name("autoTimeZone")
        nullableBooleanAdapter.toJson(writer, value.autoTimeZone)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ReactVideoExtensionModel)"
}
