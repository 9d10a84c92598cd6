package app.media

/**
 * Parses either "n/d" or "d" to a decimal.
 */
fun parseRatio(s: String) : Double {
    // Parts after a second slash are ignored; a zero denominator gives Infinity or NaN.
    if (s.contains("/")) {
        val list: List<String> = s.split("/")
        val n: Double = list[0].toDouble()
        val d: Double = list[1].toDouble()
        return n / d
    } else {
        return s.toDouble()
    }
}
