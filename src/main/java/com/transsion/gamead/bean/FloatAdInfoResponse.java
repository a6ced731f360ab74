/*
 * Holds an ad list reply: an enable state, a total count and the entries; status starts as
 * disabled.
 */
package com.transsion.gamead.bean;

import java.util.List;

public class FloatAdInfoResponse {
    public static final int STATE_ENABLE = 1;
    public static final int STATE_DISABLE = 2;

    public int status = STATE_DISABLE;

    public int total = 0;

    public List<AdInfo> list;
}
