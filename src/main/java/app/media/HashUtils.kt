/*
 * Hex-encoded SHA-256 of a byte array.
 */
package app.media

import java.security.MessageDigest

/**
 * Content and password hashes: SHA-256 written as 64 lower-case hex characters.
 */
object HashUtils {
    @JvmStatic
    fun hash(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xff keeps signed bytes positive: -1 prints as ff, not ffffffff, and 10
            // prints as 0a.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
