package app.crypto;

import static org.junit.Assert.assertThrows;

import java.security.KeyStoreException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreRsaCipherTest {
    /** Robolectric has no AndroidKeyStore provider: the cipher asks the store for its "crypto" key and the error reaches the caller. */
    @Test
    public void encryptReachesTheAndroidKeyStore() {
        assertThrows(KeyStoreException.class, () -> new KeyStoreRsaCipher().encrypt("key"));
    }
}
