/*
 * Creates a 2048-bit RSA signing key pair in the Android Keystore under an alias the caller gives,
 * replacing any entry already there. On M and later the pair is described with
 * KeyGenParameterSpec. That path adds an attestation challenge on N and later and asks for
 * StrongBox on P and later where the device has it. Earlier releases use KeyPairGeneratorSpec
 * instead. After generation the alias is recorded as ACTIVE_KEY_ALIAS in PreferenceStore and the
 * private key is kept in a shared field.
 */
package security

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.annotation.RequiresApi

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import javax.security.auth.x500.X500Principal

import preferences.PreferenceStore

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
object KeyPairFactory
{
    // Holds the private key from the most recent generateAndStoreKeyPair call. It is shared by all
    // callers, replaced on each call and null until the first one.
    @JvmField
    var privateKey : PrivateKey? = null

    @SuppressLint("WrongConstant")
    @Suppress("DEPRECATION")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @JvmStatic
    fun generateAndStoreKeyPair(
        context : Context,
        alias : String,
        attestationChallenge : String) : KeyPair
    {
        val store = KeyStore.getInstance("AndroidKeyStore")
        store.load(null)

        // Deleting first makes every call produce a new pair, and the old private key under this
        // alias is gone afterwards. Because deletion comes before generation, an exception during
        // generation leaves the alias with no entry.
        if (store.containsAlias(alias))
            store.deleteEntry(alias)

        val calendarEnd = GregorianCalendar()
        // Certificates from either branch expire 20 years from now.
        calendarEnd.add(Calendar.YEAR, 20)

        val generator : KeyPairGenerator
        val keyPair : KeyPair

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generator = KeyPairGenerator.getInstance (
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

            @Suppress("LocalVariableName")
            val builder = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)

            builder.setCertificateSubject(X500Principal("CN=EXAMPLE"))
            builder.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            builder.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
            builder.setDigests(KeyProperties.DIGEST_SHA256)
            builder.setKeySize(2048)
            builder.setCertificateNotBefore(GregorianCalendar().time)
            builder.setCertificateNotAfter(calendarEnd.time)

            // The challenge is set only on N or later and only when it is non-empty; otherwise the
            // pair is generated without one. The string is passed as its UTF-8 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    attestationChallenge.isNotEmpty())
                builder.setAttestationChallenge(attestationChallenge.toByteArray(Charsets.UTF_8))

            // StrongBox is requested only when the device reports the feature, so devices without
            // it still get a normal keystore key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                builder.setIsStrongBoxBacked(context.packageManager
                        .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE))

            generator.initialize(builder.build())



            keyPair = generator.generateKeyPair()

            // The alias is saved once the pair exists, so a failed generation leaves the active
            // alias as it was.
            PreferenceStore.getInstance(context).putString("ACTIVE_KEY_ALIAS", alias)
        }
        else {
            generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

            val builder = KeyPairGeneratorSpec.Builder(context)

            builder.setAlias(alias)
            builder.setSubject(
                    X500Principal("CN=Example Company, O=Android Authority"))
            builder.setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
            builder.setKeySize(2048)
            builder.setAlgorithmParameterSpec(RSAKeyGenParameterSpec(
                    2048, RSAKeyGenParameterSpec.F4))
            builder.setSerialNumber(BigInteger.ONE)
            builder.setStartDate(Date())
            builder.setEndDate(calendarEnd.time)

            generator.initialize(builder.build())

            keyPair = generator.generateKeyPair()

            // The alias is saved after generation here too, as on the M path.
            PreferenceStore.getInstance(context)
                    .putString("ACTIVE_KEY_ALIAS", alias)
        }

        // This is set only after a pair exists. No exception is caught in this method, so any
        // failure above reaches the caller and leaves the field unchanged.
        this.privateKey = keyPair.private

        return keyPair
    }
}
