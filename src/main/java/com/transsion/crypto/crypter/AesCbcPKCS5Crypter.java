/*
 * Encrypts and decrypts whole messages with AES in CBC mode with PKCS5 padding, under one key and
 * IV fixed at construction. Both constructors accept only 16-, 24- or 32-byte keys and a 16-byte
 * IV, and throw IOException otherwise. Each direction's Cipher is built and initialised on first
 * use, then reused, because doFinal returns it to its initialised state. The String overloads
 * encode their argument as UTF-8 bytes first, so decrypt(String) treats those raw bytes as
 * ciphertext, with no Base64 or hex decoding.
 */
package com.transsion.crypto.crypter;

import com.transsion.crypto.base.BaseCrypter;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcPKCS5Crypter extends BaseCrypter {
    /**
     * Lazily created by ensureDecrypter and held for the object's lifetime.
     */
    private Cipher mDecrypter;
    private Cipher mEncrypter;
    private final byte[] mIv;
    private final byte[] mPassword;

    public AesCbcPKCS5Crypter(byte[] password, byte[] iv) throws IOException {
        this.mPassword = password;
        this.mIv = iv;
        if (this.mPassword.length == 16 || this.mPassword.length == 24 || this.mPassword.length == 32) {
            if (this.mIv.length != 16) {
                throw new IOException();
            }
            return;
        }
        throw new IOException();
    }

    public AesCbcPKCS5Crypter(String password, String iv) throws IOException {
        this.mPassword = password.getBytes("UTF-8");
        this.mIv = iv.getBytes("UTF-8");
        if (this.mPassword.length == 16 || this.mPassword.length == 24 || this.mPassword.length == 32) {
            if (this.mIv.length != 16) {
                throw new IOException();
            }
            return;
        }
        throw new IOException();
    }

    /**
     * Builds the key and IV specs from the stored arrays; any lookup or init failure propagates to
     * the caller of encrypt.
     */
    private void ensureEncrypter() throws Exception {
        if (this.mEncrypter == null) {
            SecretKeySpec keySpec = new SecretKeySpec(this.mPassword, "AES");
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(this.mIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            this.mEncrypter = cipher;
        }
    }

    private void ensureDecrypter() throws Exception {
        if (this.mDecrypter == null) {
            SecretKeySpec keySpec = new SecretKeySpec(this.mPassword, "AES");
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(this.mIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            this.mDecrypter = cipher;
        }
    }

    @Override
    public byte[] encrypt(byte[] bytes2Encrypt) throws Exception {
        ensureEncrypter();
        // Each call encrypts with the same IV, so equal plaintexts always give equal ciphertexts.
        return this.mEncrypter.doFinal(bytes2Encrypt);
    }

    @Override
    public byte[] encrypt(String clearText) throws Exception {
        return encrypt(clearText.getBytes("UTF-8"));
    }

    @Override
    public byte[] decrypt(byte[] cipherBytes) throws Exception {
        ensureDecrypter();
        return this.mDecrypter.doFinal(cipherBytes);
    }

    @Override
    public byte[] decrypt(String cipherText) throws Exception {
        return decrypt(cipherText.getBytes("UTF-8"));
    }
}
