/*
 * Encrypts and decrypts strings with AES-GCM under one app-wide AES key and returns the result as
 * Base64 text. Both encrypt and decrypt first have a new KeyLoader fetch that key while holding
 * the KeyLoader class lock, and only then run the cipher. On Android M and later the key is
 * generated inside the Android Keystore. On earlier releases a software AES key is generated,
 * wrapped with a keystore RSA public key and kept in shared preferences, and the loader later
 * recovers it with the matching private key. Failures are logged and turned into a null return.
 */
package security

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Arrays
import java.util.Calendar
import java.util.Date

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

/**
 * Lint's API-level check is silenced for the whole object; version-specific calls are kept apart
 * by the SDK_INT checks in KeyLoader.
 */
@SuppressLint("NewApi")
object EncryptionManager
{
    private val TAG = "EncryptionManager"

    // Output layout before Base64: IV length (one byte), IV, ciphertext
    @JvmStatic
    fun encrypt(
        context : Context,
        value : String?) : String?
    {
        // Every exception inside ends in the catch below, so callers get null both for empty input
        // and for a failure, with no way to tell them apart.
        try {
            if (value == null || value.isEmpty ())
                return null

            // A new loader per call means the key is looked up in the keystore on each call rather
            // than cached here.
            val keyLoader = KeyLoader()
            // One caller at a time: two first uses at once would each create a key under the alias.
            synchronized(KeyLoader::class.java) { keyLoader.loadKey(context) }

            val key = keyLoader.key

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher picks a fresh random one on each init, which a
            // Keystore key built with default settings requires; it is then read back from
            // cipher.iv.
            cipher.init(Cipher.ENCRYPT_MODE, key)

            val outputStream = ByteArrayOutputStream()
            // write(Int) keeps only the low eight bits, and decrypt reads this byte back as a
            // signed value, so the prefix round-trips for IV lengths up to 127.
            outputStream.write (cipher.iv.size)
            outputStream.write (cipher.iv)

            val inputStream = ByteArrayInputStream(value.toByteArray(StandardCharsets.UTF_8))
            val buffer = ByteArray(4096)

            // Whole 4096-byte chunks go through update while more than one buffer remains, and the
            // last chunk, which may itself be a full 4096 bytes, goes to doFinal, which also
            // appends the GCM tag. For 10000 bytes of UTF-8 that is update 4096, update 4096, then
            // doFinal 1808.
            while (inputStream.available() > buffer.size)
                outputStream.write (cipher.update(buffer, 0, inputStream.read(buffer)))

            // The empty-string check above means at least one byte is always left here, so this
            // read never returns -1.
            outputStream.write (cipher.doFinal(buffer, 0, inputStream.read(buffer)))

            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag.
            val output = Base64.encodeToString (
                outputStream.toByteArray (), Base64.DEFAULT
            )

            outputStream.close ()
            inputStream.close ()

            return output
        }
        catch (exception : Exception) {
            Log.e (TAG, "Failed to encrypt string", exception)
        }

        return null
    }

    @JvmStatic
    fun decrypt(context: Context, value: String?): String?
    {
        try {
            if (value == null || value.isEmpty())
                return null

            val keyLoader = KeyLoader()
            // This is the same class lock encrypt takes, so encrypting and decrypting threads also
            // take turns loading the key.
            synchronized(KeyLoader::class.java) { keyLoader.loadKey (context) }

            val key = keyLoader.key

            val cipher = Cipher.getInstance ("AES/GCM/NoPadding")
            // The decoded bytes are taken apart by the layout encrypt wrote. For a 12-byte IV,
            // bytes[0] is 12, the IV is bytes 1 to 12 and the ciphertext starts at index 13.
            val bytes = Base64.decode(value, Base64.DEFAULT)
            // First byte holds the IV length, followed by the IV and the ciphertext
            val iv = Arrays.copyOfRange(bytes, 1, bytes[0].toInt() + 1)
            // The remainder is the ciphertext with the GCM tag at its end.
            val encrypted = Arrays.copyOfRange(bytes, iv.size + 1, bytes.size)

            // Decryption assumes a 128-bit tag, which is the length encrypt gets by default.
            cipher.init (Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))

            // Read character by character, so line breaks in the plaintext stay in the result.
            val reader = BufferedReader (InputStreamReader (
                    CipherInputStream (ByteArrayInputStream (encrypted), cipher)
            ))

            val output = StringBuilder ("")

            // The reader decodes with the platform default charset, which on Android is UTF-8, the
            // encoding encrypt used. Each read returns one UTF-16 char or -1 at the end; a
            // character outside the BMP arrives as two surrogate chars, and append keeps them in
            // order.
            while (true) {
                val element = reader.read ()

                if (element == -1)
                    break

                output.append (element.toChar ())
            }

            // Closing the reader also closes the cipher and byte streams beneath it.
            reader.close ()

            return output.toString ()
        }
        catch (e: Exception) {
            Log.e (TAG, "Failed to decrypt string", e)
        }

        return null
    }

    // loadKey uses only the public half of the returned pair; unwrapAesKey later fetches the
    // private key from the keystore by alias alone.
    @Suppress("DEPRECATION")
    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class,
            NoSuchProviderException::class)
    // This is the RSA pair used to wrap the software AES key on releases before M. The alias must
    // match the one unwrapAesKey reads.
    fun createRsaKeyPair (context : Context) : KeyPair
    {
        val generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

        val calendar = Calendar.getInstance()

        calendar.time = Date ()
        // The certificate is valid for 100 years from now.
        calendar.add(Calendar.YEAR, 100)

        // KeyPairGeneratorSpec is the pre-M way to describe a keystore key. F4 is the public
        // exponent 65537.
        val algorithmParameterSpec = KeyPairGeneratorSpec.Builder(context)
                .setAlias("lorberio_keystore_alias_v21")
                .setSubject(X500Principal("CN=Example Company, O=Android Authority"))
                .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                .setKeySize (2048)
                .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(
                        2048, RSAKeyGenParameterSpec.F4))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(Date())
                .setEndDate(calendar.time)
                .build()

        generator.initialize(algorithmParameterSpec)

        return generator.generateKeyPair()
    }

    // Generates a software key whose 32 raw bytes can be read, which storeWrappedKey needs in
    // order to wrap them, and which matches the 32 bytes unwrapAesKey takes back.
    @Throws(NoSuchAlgorithmException::class)
    fun generateAesKey (): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES)
        keyGenerator.init(256, SecureRandom())

        return keyGenerator.generateKey()
    }

    // Encrypts the AES key with the RSA public key and keeps it in shared preferences
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    // secretKey must be non-null, since the !! below throws otherwise. Its 32 bytes fit in one
    // PKCS#1 block of a 2048-bit key, which holds up to 245 bytes.
    fun storeWrappedKey (
        context : Context, publicKey : PublicKey, secretKey : SecretKey?
    ) {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)

        val encoded = secretKey!!.encoded
        val wrappedKey = cipher.doFinal(encoded)
        val encodedBase64 = Base64.encodeToString(wrappedKey, Base64.DEFAULT)

        // The file name and entry name must match those read in unwrapAesKey. apply writes
        // asynchronously.
        context.getSharedPreferences("SRL_CRYPTO", Context.MODE_PRIVATE)
                .edit()
                .putString("lorberio_keystore_alias", encodedBase64)
                .apply()

        // The raw key bytes are overwritten with zeros once they have been wrapped and encoded.
        Arrays.fill(encoded, 0.toByte())
    }

    // Holds the result of one loadKey call in key, which is null until loadKey succeeds.
    class KeyLoader
    {
        @JvmField
        var key : SecretKey? = null

        @Suppress("NAME_SHADOWING", "DEPRECATION")
        @Synchronized fun loadKey (context : Context) : KeyLoader
        {
            // Clearing first means any exception below leaves key null rather than holding a key
            // from an earlier call.
            this.key = null

            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // load(null) opens the Android Keystore, which takes no stream or password.
                keyStore.load(null)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val key : SecretKey

                    // The v21 pair is checked first. It is what the pre-M branch creates, so a
                    // device that moved to M or later keeps using its wrapped software key and
                    // earlier ciphertext stays readable.
                    if (keyStore.containsAlias("lorberio_keystore_alias_v21")) {
                        key = unwrapAesKey(keyStore, context)
                    } else if (keyStore.containsAlias("lorberio_keystore_alias")) {
                        // The keystore key has no password, hence the null.
                        key = keyStore.getKey("lorberio_keystore_alias", null) as SecretKey
                    } else {
                        // The new key is stored under the plain alias, so the next call takes the
                        // branch above. It only allows GCM with no padding, matching the cipher
                        // that encrypt and decrypt create.
                        val generator = KeyGenerator.getInstance (
                                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

                        generator.init(
                                KeyGenParameterSpec.Builder(
                                        "lorberio_keystore_alias",
                                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                                ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                        .setKeySize(256)
                                        .build()
                        )

                        key = generator.generateKey()
                    }
                    this.key = key
                }
                else {
                    if (keyStore.containsAlias("lorberio_keystore_alias_v21")) {
                        this.key = unwrapAesKey(keyStore, context)
                    }
                    else {
                        // On first use below M, a software key is generated and then wrapped under
                        // a new RSA pair, so later calls find the v21 alias.
                        val secureRandomAesKey = EncryptionManager.generateAesKey()

                        this.key = secureRandomAesKey

                        EncryptionManager.storeWrappedKey(
                            context, EncryptionManager.createRsaKeyPair(context).public,
                            secureRandomAesKey)
                    }
                }
            }
            catch (exception : Exception) {
                // Errors are only logged, so key stays null and the caller's cipher init then
                // fails inside its own catch.
                Log.e(TAG, "Error with key generation/retrieval", exception)
            }

            // Returns itself so a call can be chained.
            return this
        }

        // Decrypts the stored AES key with the RSA private key from the keystore
        @Throws(Exception::class)
        private fun unwrapAesKey(
            keyStore : KeyStore, context : Context) : SecretKey
        {
            val privateKey = keyStore.getKey("lorberio_keystore_alias_v21", null) as PrivateKey

            // If the entry is missing, getString returns null and the decode below throws, which
            // loadKey catches.
            val encodedBase64 = context.getSharedPreferences(
                "SRL_CRYPTO", Context.MODE_PRIVATE
            ).getString("lorberio_keystore_alias", null)

            val cipher = Cipher.getInstance ("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)

            val encodedKey = cipher.doFinal(
                Base64.decode(encodedBase64, Base64.DEFAULT)
            )

            // The last 32 bytes of the decrypted block become the AES key. For the usual 32-byte
            // result the offset is 0; a shorter result gives a negative offset and throws.
            return SecretKeySpec(
                encodedKey,
                encodedKey.size - 32,
                32,
                KeyProperties.KEY_ALGORITHM_AES
            )
        }
    }
}
