package app.media

/**
 * Left-pads a string with '0' characters to 64 characters; longer strings are returned unchanged.
 */
fun padTo64Chars(value: String): String {
    val length = 64
    if (value.length == length) return value
    // Longer input is returned whole, not truncated; "abc" gets 61 leading zeros.
    return if (length <= value.length) {
        value.subSequence(0, value.length).toString()
    } else {
        val sb = StringBuilder(length)
        (1..length - value.length).forEach { sb.append('0') }
        sb.append(value)
        sb.toString()
    }
}
