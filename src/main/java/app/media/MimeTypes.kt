package app.media

/**
 * Maps a supported video file extension to its MIME type.
 * Returns the MIME type string, or image/jpeg for any other extension.
 */
fun mimeTypeFor(ext: String): String {
    // Matching is case-sensitive, so "MP4" falls through to image/jpeg.
    return when (ext) {
        "mp4" -> "video/mp4"
        "3gp" -> "video/3gpp"
        else -> "image/jpeg"
    }
}
