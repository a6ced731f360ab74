package com.transsion.gamecore.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's server protocol: a request body and a response's data are JSON sealed with AES-GCM and
 * sent as Base64 of (12-byte IV, cipher text with its tag). The key is the SHA-256 of the app's
 * package name, which each request names in its X-PackageName header.
 */
public final class DataParse {
    private static final Gson GSON = new Gson();
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private DataParse() {
    }

    /** The sealed request for this body, or null when it cannot be sealed. */
    public static GcmEncryptResult requestFormat(Object body) {
        try {
            RequestFormat format = new RequestFormat();
            // The key comes from the running app's package name, so the server must derive it from
            // the same name.
            format.data = seal(GSON.toJson(body), CoreUtil.getContext().getPackageName());
            return new GcmEncryptResult(format);
        } catch (Exception e) {
            GameSDKUtils.LOG.e("Request encrypt failed: " + e);
            return null;
        }
    }

    /** The response data opened and read as the type, or null when it cannot be. */
    public static Object responseParse(Type type, String data, String url) {
        try {
            return GSON.fromJson(open(data, CoreUtil.getContext().getPackageName()), type);
        } catch (Exception e) {
            GameSDKUtils.LOG.e("Response decrypt failed: " + url + " " + e);
            return null;
        }
    }

    public static String seal(String json, String packageName) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        // Each call draws a fresh IV; GCM must never repeat an IV under one key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(packageName), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        // Example: 10 bytes of JSON give 12 + 10 + 16 = 38 bytes, which is 52 Base64 characters on
        // one line.
        return Base64.encodeToString(ByteBuffer.allocate(IV_SIZE + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
    }

    public static String open(String data, String packageName) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV. Input shorter than 12 bytes fails here, and shorter than
        // 28 bytes fails in doFinal; responseParse turns any failure into null.
        cipher.init(Cipher.DECRYPT_MODE, key(packageName), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE));
        return new String(cipher.doFinal(bytes, IV_SIZE, bytes.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String packageName) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is AES-256.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
