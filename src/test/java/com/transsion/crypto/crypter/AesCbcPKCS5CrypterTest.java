/*
 * Round-trips text through AesCbcPKCS5Crypter with 16-, 24- and 32-character keys, and checks that
 * a short key or an 8-byte IV is rejected with IOException.
 */
package com.transsion.crypto.crypter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class AesCbcPKCS5CrypterTest {
    /**
     * 16 characters give the 16-byte IV that AES-CBC takes, one block long.
     */
    private static final String IV = "0123456789abcdef";

    @Test
    public void encryptsAndDecryptsBackUnderEachKeyLength() throws Exception {
        // Keys of 16, 24 and 32 ASCII characters are the three AES key sizes: 128, 192 and 256
        // bits.
        for (String key : new String[]{"k".repeat(16), "k".repeat(24), "k".repeat(32)}) {
            AesCbcPKCS5Crypter crypter = new AesCbcPKCS5Crypter(key, IV);
            byte[] cipher = crypter.encrypt("game config");
            // The ciphertext must differ from the UTF-8 plaintext, and decrypting must restore the
            // plaintext exactly.
            assertFalse(Arrays.equals("game config".getBytes("UTF-8"), cipher));
            assertEquals("game config", new String(crypter.decrypt(cipher), "UTF-8"));
        }
    }

    @Test
    public void refusesBadKeyOrIvLength() {
        // A 5-character key and an 8-byte IV are both refused when the crypter is built.
        assertThrows(IOException.class, () -> new AesCbcPKCS5Crypter("short", IV));
        assertThrows(IOException.class, () -> new AesCbcPKCS5Crypter("k".repeat(16).getBytes(), new byte[8]));
    }
}
