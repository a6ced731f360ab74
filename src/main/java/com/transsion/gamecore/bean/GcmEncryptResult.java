/*
 * Carries DataParse.requestFormat's sealed body in a final field that is set once.
 */
package com.transsion.gamecore.bean;

public class GcmEncryptResult {
    public final RequestFormat requestFormat;

    public GcmEncryptResult(RequestFormat requestFormat) {
        this.requestFormat = requestFormat;
    }
}
