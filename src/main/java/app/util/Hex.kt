/*
 * Hex encoding of a byte array with a choice of letter case.
 */
package app.util

/**
 * The bytes as hexadecimal, two digits per byte, in upper case when [upperCase] is true.
 */
fun ByteArray.toHex(upperCase: Boolean): String {
    val format = if (upperCase) "%02X" else "%02x"
    val sb = StringBuilder(size * 2)
    for (b in this) {
        // byteArrayOf(-1, 10) gives FF0A or ff0a.
        sb.append(String.format(format, b.toInt() and 0xff))
    }
    return sb.toString()
}
