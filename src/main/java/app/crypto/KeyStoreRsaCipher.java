/*
 * Encrypts the UTF-8 bytes of a string and decrypts byte arrays using an RSA key pair stored in
 * the Android Keystore under the alias "crypto", with PKCS#1 v1.5 padding. Both public methods
 * first call loadKeys, which fetches the keys once and keeps them in fields. Each method then
 * builds its own Cipher on first use and reuses it on later calls. The key pair must already exist
 * under that alias.
 */
package app.crypto;

import android.os.Build;

import app.core.crypto.base.BaseCipher;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

public class KeyStoreRsaCipher extends BaseCipher {

    /**
     * An initialized Cipher returns to its post-init state after doFinal, so keeping one per mode
     * lets later calls skip getInstance and init.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Set only by loadKeys, which reloads both keys whenever either one is null.
     */
    private Key privateKey;
    private Key publicKey;

    @Override
    public byte[] decrypt(byte[] cipheredKey) throws Exception {
        // This must come before the cipher is built, because init needs privateKey to be loaded.
        loadKeys();

        Cipher cipher = decryptCipher;
        if (cipher == null) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptCipher = cipher;
        }
        // With PKCS1 padding, the input must be exactly one modulus-sized block, for example 256
        // bytes for a 2048-bit key.
        return cipher.doFinal(cipheredKey);
    }

    @Override
    public byte[] encrypt(String priKey) throws Exception {
        byte[] plainKey = priKey.getBytes(Charset.forName("UTF-8"));
        loadKeys();

        Cipher cipher = encryptCipher;
        if (cipher == null) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptCipher = cipher;
        }

        // Plaintext can be at most the modulus size minus 11 bytes, for example 245 bytes for a
        // 2048-bit key; longer input makes doFinal throw.
        return cipher.doFinal(plainKey);
    }

    private void loadKeys() throws Exception {
        if (privateKey == null || publicKey == null) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A keystore must be loaded before lookups, and AndroidKeyStore takes no stream or
            // password, so null is passed.
            keyStore.load(null);

            // From API 28 the key and certificate are read directly instead of through the entry
            if (Build.VERSION.SDK_INT >= 28) {
                privateKey = keyStore.getKey("crypto", null);
                publicKey = keyStore.getCertificate("crypto").getPublicKey();
            } else {
                // The cast assumes that the alias holds a private-key entry rather than some other
                // entry type.
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("crypto", null);
                privateKey = entry.getPrivateKey();
                publicKey = entry.getCertificate().getPublicKey();
            }
        }
    }
}
