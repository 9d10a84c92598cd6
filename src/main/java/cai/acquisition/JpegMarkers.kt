package cai.acquisition

/**
 *  This object defines the APP1 and APP11 segment markers for JPEG images.
 */
object JpegMarkers {
    /**
     * Each marker is two bytes: 0xFF followed by the segment type code.
     */
    val app1Marker = byteArrayOf(0xFF.toByte(), 0xE1.toByte())
    val app11Marker = byteArrayOf(0xFF.toByte(), 0xEB.toByte())
}
