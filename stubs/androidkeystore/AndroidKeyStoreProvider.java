// Stand-in for the Android Keystore system's JCA provider "AndroidKeyStore"
// (android.security.keystore2.AndroidKeyStoreProvider), which does not exist on the JVM/Robolectric.
// Keys live in memory for the life of the process. Register it once with install() (test setup).
package androidkeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreProvider extends Provider {

  /** One stored key: a secret key, or a private key with its self-signed certificate. */
  static final class Entry {
    final Key key;
    final Certificate[] chain;
    final Date created = new Date();

    Entry(Key key, Certificate[] chain) {
      this.key = key;
      this.chain = chain;
    }
  }

  static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore provider");
    String outer = AndroidKeyStoreProvider.class.getName();
    put("KeyStore.AndroidKeyStore", outer + "$Store");
    put("KeyGenerator.AES", outer + "$AesGenerator");
    put("KeyPairGenerator.RSA", outer + "$RsaGenerator");
    put("KeyFactory.RSA", outer + "$RsaFactory");
  }

  /** Registers the provider once; one registered from another class loader (another sandbox) is replaced. */
  public static synchronized void install() {
    if (!(Security.getProvider("AndroidKeyStore") instanceof AndroidKeyStoreProvider)) {
      Security.removeProvider("AndroidKeyStore");
      Security.addProvider(new AndroidKeyStoreProvider());
    }
  }

  public static final class Store extends KeyStoreSpi {
    /**
     * Returns the very key object that was generated, whose getEncoded gives the key material; the
     * Android Keystore instead returns key handles whose private-key getEncoded gives null.
     */
    @Override public Key engineGetKey(String alias, char[] password) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : e.key;
    }

    @Override public Certificate[] engineGetCertificateChain(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null || e.chain == null ? null : e.chain.clone();
    }

    @Override public Certificate engineGetCertificate(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null || e.chain == null || e.chain.length == 0 ? null : e.chain[0];
    }

    @Override public Date engineGetCreationDate(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : e.created;
    }

    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      ENTRIES.put(alias, new Entry(key, chain));
    }

    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      throw new KeyStoreException("encoded key entries are not supported");
    }

    @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      // Certificate entries are refused in this stub, and engineIsCertificateEntry is always
      // false, whereas the Android Keystore can store trusted certificate entries.
      throw new KeyStoreException("certificate entries are not supported");
    }

    @Override public void engineDeleteEntry(String alias) {
      ENTRIES.remove(alias);
    }

    @Override public Enumeration<String> engineAliases() {
      return Collections.enumeration(ENTRIES.keySet());
    }

    @Override public boolean engineContainsAlias(String alias) {
      return ENTRIES.containsKey(alias);
    }

    @Override public int engineSize() {
      return ENTRIES.size();
    }

    @Override public boolean engineIsKeyEntry(String alias) {
      return ENTRIES.containsKey(alias);
    }

    @Override public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override public String engineGetCertificateAlias(Certificate cert) {
      for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
        Certificate[] chain = e.getValue().chain;
        if (chain != null && chain.length > 0 && chain[0].equals(cert)) return e.getKey();
      }
      return null;
    }

    @Override public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
    }

    /**
     * Both arguments are ignored in this stub; the Android Keystore rejects a non-null stream.
     */
    @Override public void engineLoad(InputStream stream, char[] password) {
    }
  }

  /** AES keys from a KeyGenParameterSpec (alias, size), kept under the alias. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int keySize = 256;
    private SecureRandom random = new SecureRandom();

    @Override protected void engineInit(SecureRandom random) {
      throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
      if (!(params instanceof KeyGenParameterSpec)) {
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
      }
      // Only the alias and size are taken; the spec's purposes, block modes and paddings are not
      // enforced, unlike the Android Keystore.
      KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
      alias = spec.getKeystoreAlias();
      if (spec.getKeySize() > 0) keySize = spec.getKeySize();
      if (random != null) this.random = random;
    }

    @Override protected void engineInit(int keysize, SecureRandom random) {
      throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override protected SecretKey engineGenerateKey() {
      if (alias == null) throw new IllegalStateException("not initialized");
      byte[] bytes = new byte[keySize / 8];
      random.nextBytes(bytes);
      SecretKey key = new SecretKeySpec(bytes, "AES");
      ENTRIES.put(alias, new Entry(key, null));
      return key;
    }
  }

  /** RSA pairs from a KeyGenParameterSpec or KeyPairGeneratorSpec, with a self-signed certificate. */
  public static final class RsaGenerator extends KeyPairGeneratorSpi {
    private String alias;
    private int keySize = 2048;
    private X500Principal subject;
    private BigInteger serial;
    private Date notBefore;
    private Date notAfter;
    private byte[] challenge;
    private SecureRandom random = new SecureRandom();

    @Override public void initialize(int keysize, SecureRandom random) {
      throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
      // Only the alias, key size, certificate fields and attestation challenge are read. Purposes,
      // digests, paddings and user-authentication settings are ignored, so the key can be used for
      // anything, unlike the Android Keystore, which enforces them.
      if (params instanceof KeyGenParameterSpec) {
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        alias = spec.getKeystoreAlias();
        if (spec.getKeySize() > 0) keySize = spec.getKeySize();
        subject = spec.getCertificateSubject();
        serial = spec.getCertificateSerialNumber();
        notBefore = spec.getCertificateNotBefore();
        notAfter = spec.getCertificateNotAfter();
        challenge = spec.getAttestationChallenge();
      } else if (params instanceof KeyPairGeneratorSpec) {
        KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
        alias = spec.getKeystoreAlias();
        if (spec.getKeySize() > 0) keySize = spec.getKeySize();
        subject = spec.getSubjectDN();
        serial = spec.getSerialNumber();
        notBefore = spec.getStartDate();
        notAfter = spec.getEndDate();
        challenge = null;
      } else {
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec or KeyPairGeneratorSpec required");
      }
      if (random != null) this.random = random;
    }

    @Override public KeyPair generateKeyPair() {
      if (alias == null) throw new IllegalStateException("not initialized");
      try {
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        jdk.initialize(keySize, random);
        KeyPair pair = jdk.generateKeyPair();
        Date start = notBefore != null ? notBefore : new Date(0L);
        Date end = notAfter != null ? notAfter : new Date(2461449600000L);
        X500Principal name = subject != null ? subject : new X500Principal("CN=fake");
        BigInteger number = serial != null ? serial : BigInteger.ONE;
        // With a challenge, this stub's chain is one self-signed certificate carrying a
        // software-level attestation extension, whereas the Android Keystore returns a chain of
        // several certificates signed by an attestation key.
        Certificate cert = selfSigned(pair, name, number, start, end, challenge);
        ENTRIES.put(alias, new Entry(pair.getPrivate(), new Certificate[] {cert}));
        return pair;
      } catch (Exception e) {
        throw new IllegalStateException("RSA key generation failed", e);
      }
    }
  }

  /** KeyInfo for stored keys (never inside secure hardware); other specs as the JDK gives them. */
  public static final class RsaFactory extends KeyFactorySpi {
    private KeyFactory jdk() throws InvalidKeySpecException {
      try {
        return KeyFactory.getInstance("RSA", "SunRsaSign");
      } catch (Exception e) {
        throw new InvalidKeySpecException(e);
      }
    }

    @Override protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
      return jdk().generatePublic(keySpec);
    }

    @Override protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
      return jdk().generatePrivate(keySpec);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
      // This KeyInfo is built from default arguments: every number is 0, every flag false and
      // every list empty, and the alias is the entry whose key is equal or null. The Android
      // Keystore's KeyInfo reports the key's real size and authorizations.
      if (KeyInfo.class.isAssignableFrom(keySpec)) {
        String alias = null;
        for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
          if (e.getValue().key.equals(key)) alias = e.getKey();
        }
        return (T) keyInfo(alias);
      }
      return jdk().getKeySpec(key, keySpec);
    }

    @Override protected Key engineTranslateKey(Key key) throws InvalidKeyException {
      try {
        return jdk().translateKey(key);
      } catch (InvalidKeySpecException e) {
        throw new InvalidKeyException(e);
      }
    }
  }

  /** KeyInfo's constructor is hidden: every argument gets its default, the first String the alias. */
  static KeyInfo keyInfo(String alias) throws InvalidKeySpecException {
    try {
      Constructor<?> ctor = KeyInfo.class.getDeclaredConstructors()[0];
      for (Constructor<?> c : KeyInfo.class.getDeclaredConstructors()) {
        if (c.getParameterCount() > ctor.getParameterCount()) ctor = c;
      }
      ctor.setAccessible(true);
      Class<?>[] types = ctor.getParameterTypes();
      Object[] args = new Object[types.length];
      boolean aliasSet = false;
      for (int i = 0; i < types.length; i++) {
        Class<?> t = types[i];
        if (t == boolean.class) args[i] = false;
        else if (t == int.class) args[i] = 0;
        else if (t == long.class) args[i] = 0L;
        else if (t == String.class && !aliasSet) { args[i] = alias; aliasSet = true; }
        else if (t == String[].class) args[i] = new String[0];
        else args[i] = null;
      }
      return (KeyInfo) ctor.newInstance(args);
    } catch (Exception e) {
      throw new InvalidKeySpecException(e);
    }
  }

  // ---- a minimal DER writer for the self-signed X.509 v3 certificate ----

  private static final byte[] SHA256_WITH_RSA = der(0x30, der(0x06, new byte[] {
      0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b}), der(0x05));

  /** OID 1.3.6.1.4.1.11129.2.1.17, the key attestation extension. */
  private static final byte[] ATTESTATION_OID = {0x2b, 0x06, 0x01, 0x04, 0x01, (byte) 0xd6, 0x79, 0x02, 0x01, 0x11};

  static Certificate selfSigned(KeyPair pair, X500Principal name, BigInteger serial, Date start, Date end, byte[] challenge) throws Exception {
    byte[] extensions = new byte[0];
    if (challenge != null && challenge.length > 0) {
      // KeyDescription: attestation version 3, software security level, keymaster version 4,
      // software level, the challenge, an empty unique id and two empty authorization lists.
      byte[] description = der(0x30, derInt(BigInteger.valueOf(3)), der(0x0a, new byte[] {0}),
          derInt(BigInteger.valueOf(4)), der(0x0a, new byte[] {0}), der(0x04, challenge), der(0x04),
          der(0x30), der(0x30));
      byte[] extension = der(0x30, der(0x06, ATTESTATION_OID), der(0x04, description));
      extensions = der(0xa3, der(0x30, extension));
    }
    byte[] tbs = der(0x30,
        der(0xa0, derInt(BigInteger.valueOf(2))),
        derInt(serial),
        SHA256_WITH_RSA,
        name.getEncoded(),
        der(0x30, derTime(start), derTime(end)),
        name.getEncoded(),
        pair.getPublic().getEncoded(),
        extensions);
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(pair.getPrivate());
    signer.update(tbs);
    byte[] signature = signer.sign();
    byte[] bits = new byte[signature.length + 1];
    System.arraycopy(signature, 0, bits, 1, signature.length);
    byte[] cert = der(0x30, tbs, SHA256_WITH_RSA, der(0x03, bits));
    return CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(cert));
  }

  static byte[] derInt(BigInteger value) {
    return der(0x02, value.toByteArray());
  }

  static byte[] derTime(Date date) {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    boolean utc = year >= 1950 && year < 2050;
    SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return der(utc ? 0x17 : 0x18, format.format(date).getBytes(StandardCharsets.US_ASCII));
  }

  static byte[] der(int tag, byte[]... parts) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (byte[] part : parts) body.write(part, 0, part.length);
    int length = body.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    if (length < 0x80) {
      out.write(length);
    } else {
      byte[] len = BigInteger.valueOf(length).toByteArray();
      int offset = len[0] == 0 ? 1 : 0;
      out.write(0x80 | (len.length - offset));
      out.write(len, offset, len.length - offset);
    }
    byte[] content = body.toByteArray();
    out.write(content, 0, content.length);
    return out.toByteArray();
  }
}
