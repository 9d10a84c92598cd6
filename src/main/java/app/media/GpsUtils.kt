package app.media

import android.location.Location

/**
 * Converts decimal GPS coordinate into EXIF format (D/1,M/1,S*1000/1000).
 */
fun toExifRational(coord: Double): String {
    val ret = Location.convert(coord, Location.FORMAT_SECONDS)
    val parts = ret.split(":")  // Splits into ["dd", "mm", "ss.ssssss"]
    // Seconds keep three decimals, e.g. 12.3456 becomes 12346/1000. The platform writes them in
    // the default locale, so a decimal comma is read as a point.
    return "${parts[0]}/1,${parts[1]}/1,${Math.round(parts[2].replace(',', '.').toDouble() * 1000)}/1000"
}
