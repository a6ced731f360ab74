package com.transsion.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for the outside core library's encoder: a hex SHA-256 of the text. */
public final class EncoderUtil {
    private EncoderUtil() {
    }

    public static String EncoderByAlgorithm(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
