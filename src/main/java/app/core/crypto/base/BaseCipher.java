/*
 * Declares the encrypt and decrypt pair that each concrete cipher implements; either may throw any
 * exception.
 */
package app.core.crypto.base;

public abstract class BaseCipher {
    public abstract byte[] encrypt(String plain) throws Exception;

    public abstract byte[] decrypt(byte[] ciphered) throws Exception;
}
