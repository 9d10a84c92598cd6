/*
 * Returns a string for a numeric field. Field 1 is decrypted at call time from an embedded AES-GCM
 * ciphertext, field 3 is the version of Lorberio.instance, and any other field gives an empty
 * string. The key is derived with HKDF-SHA256 from an embedded salt and input key material, and
 * the key, IV and plaintext byte arrays are zeroed after use.
 */
package app.auth2

import android.util.Base64
import at.favre.lib.crypto.HKDF
import app.sdk.Lorberio
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedStringProvider : StringProvider {
    override fun getString(field: Int): String {
        return when(field) {
            1 -> {
                val keySalt = Base64.decode(
                    "CgTpFHjr6QjBWv6f+DOTf2Imy+4zhiXN7Zvb4Aettn8=".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                val keyInput = Base64.decode(
                    "fK4HpfudUwPM1UIeUggQeVIdiBWiwyDWIU/DvRcVTLI=".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                val hkdf = HKDF.fromHmacSha256()
                val pseudoRandomKey = hkdf.extract(keySalt, keyInput)
                // Extract, then expand with the info "aes-key", gives 32 bytes, which makes an
                // AES-256 key.
                val keyBytes = hkdf.expand(pseudoRandomKey, "aes-key".toByteArray(Charsets.UTF_8), 32)
                val key = SecretKeySpec(keyBytes, "AES")

                val contentBytesIv = Base64.decode(
                    "1kFieKzkmpZRpVllgNRNMDwMZqWy0FfV8ljDLGPf/vitPwj3pX1udJCGaJeGJDcNJXTrgPJOHZgoNfK+GrZlVAw=".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                );

                // The last byte holds the IV length; the IV sits right before it.
                val ivLength = contentBytesIv.last().toInt();
                // If the last byte were 12 in a 60-byte array, the IV would be bytes 47 to 58 and
                // the content bytes 0 to 46.
                val ivArray = contentBytesIv.copyOfRange(
                    contentBytesIv.size - ivLength - 1,
                    contentBytesIv.size - 1
                )
                val contentBytes = contentBytesIv.copyOfRange(
                    0,
                    contentBytesIv.size - ivLength - 1
                );

                // With a 128-bit tag, doFinal expects the tag at the end of contentBytes and
                // throws AEADBadTagException if authentication fails.
                val ci = Cipher.getInstance("AES/GCM/NoPadding");
                ci.init(
                    Cipher.DECRYPT_MODE,
                    key,
                    GCMParameterSpec(128, ivArray)
                );

                val decryptedBytes = ci.doFinal(contentBytes)
                keyBytes.fill(0)
                ivArray.fill(0)
                val decrypted = String(decryptedBytes, Charsets.UTF_8)
                decryptedBytes.fill(0)
                decrypted
            }
            3 -> {
                // Throws a NullPointerException when Lorberio.instance or its version is null.
                Lorberio.instance?.version!!
            }
            else -> ""
        }
    }
}
