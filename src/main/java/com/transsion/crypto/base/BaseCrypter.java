package com.transsion.crypto.base;

public abstract class BaseCrypter {
    public abstract byte[] encrypt(byte[] bytes) throws Exception;

    public abstract byte[] encrypt(String text) throws Exception;

    public abstract byte[] decrypt(byte[] bytes) throws Exception;

    public abstract byte[] decrypt(String text) throws Exception;
}
