package com.transsion.gamecore.bean;

/** The server's envelope: "success" or another status, and the data sealed by DataParse. */
public class EncryptResponseFormat {
    public String status;
    /**
     * Opening it needs the key made from this app's package name.
     */
    public String data;
}
