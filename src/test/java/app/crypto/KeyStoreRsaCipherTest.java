/*
 * Checks KeyStoreRsaCipher against an RSA key pair named "crypto" in a key store provider
 * registered for each test. encrypt fails before the key exists, encrypt and decrypt then
 * round-trip, and input that is too long is refused.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.IllegalBlockSizeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreRsaCipherTest {
    /** The device's part: its key store. */
    @Before
    public void setUp() {
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    @After
    public void tearDown() {
        // Removed so the next setUp can add the provider again, because addProvider ignores a
        // provider name that is already installed.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void roundTripsThroughTheCryptoKeyOfTheKeyStore() throws Exception {
        // no "crypto" key yet: the store has no certificate for it
        assertThrows(NullPointerException.class, () -> new KeyStoreRsaCipher().encrypt("key"));

        // the app makes its key
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("crypto", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
        generator.generateKeyPair();

        KeyStoreRsaCipher cipher = new KeyStoreRsaCipher();
        // 16 and 32 bytes, the AES-128 and AES-256 key lengths; decrypt answers bytes, so the
        // plain text is compared as UTF-8.
        for (String plain : new String[]{"0123456789abcdef", "a longer aes key, 32 bytes long!"}) {
            assertArrayEquals(plain.getBytes(StandardCharsets.UTF_8), cipher.decrypt(cipher.encrypt(plain)));
        }
        // 300 bytes exceed what one RSA PKCS#1 block can hold, which is the key's size less 11
        // bytes of padding.
        assertThrows(IllegalBlockSizeException.class, () -> cipher.encrypt("x".repeat(300)));
    }
}
