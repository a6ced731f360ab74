/*
 * Request body for one page of ad entries, built from the caller's key, mcc, page and size, with
 * the type taken from AdManager's installer type.
 */
package com.transsion.gamead.bean;

import com.transsion.gamead.AdManager;

public class AdListRequest {

    public AdListRequest(String appKey, String mcc, int page, int size) {
        this.appKey = appKey;
        this.mcc = mcc;
        this.page = page;
        this.size = size;
        this.type = AdManager.getInstallerType();
    }

    public String appKey;//发行商key
    public String mcc;
    public int page;//页面  第几页数据
    public int size;//获取数据数量
    public int type;//数据类型

    /**
     * Prints only appKey and mcc.
     */
    @Override
    public String toString() {
        return "AdListRequest{" +
                "appKey='" + appKey + '\'' +
                ", mcc='" + mcc + '\'' +
                '}';
    }
}
