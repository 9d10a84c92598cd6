/*
 * A mutable holder the parser fills step by step; the lists start empty, and endianness stays null
 * unless the parser sets it.
 */
package mediametadata.model

/**
 * What JpegHeaderParser reads from a JPEG header: the Exif byte order, the APP1 segments (Base64,
 * or a tagged digest for XMP) and the names of the segment markers in file order.
 */
class JpegMetadata {
    var endianness: String? = null
    var app1: MutableList<String> = mutableListOf()
    var segments: MutableList<String> = mutableListOf()
}
