package com.transsion.gamecore.bean;

/** A request body sealed by DataParse. */
public class RequestFormat {
    /**
     * Base64 of a 12-byte IV followed by the cipher text and its tag.
     */
    public String data;
}
