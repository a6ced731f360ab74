package com.transsion.gamead.bean;

/**
 * Field names are snake_case; with Gson each field name is its JSON key.
 */
public class AdConfigRequest {
    public String app_key;//发行商key
    public String app_pkg;//包名
    public String app_ver;//应用版本
    public String brand;//品牌
    public String model;//机型
    public String android_ver;//安卓版本
    public String lang;//语言
    public String mcc;
}
