/*
 * Plain JSON envelope with a numeric code, a message and a typed result payload.
 */
package com.transsion.gamecore.bean;

public class ResponseFormat<T> {
    public int code;
    public String msg;
    public T result;
}
