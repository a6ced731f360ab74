/*
 * Describes one ad entry as read from JSON: where to download it, its image and its package, plus
 * flags for expiry, display and local caching.
 */
package com.transsion.gamead.bean;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class AdInfo {
    public String id;
    public String downUrl;
    public String downUrlBackup;
    public String imageUrl;
    /**
     * Gson reads and writes this field under the JSON key packageName.
     */
    @SerializedName("packageName")
    public String pkg;

    public boolean expired = false;

    public boolean showed = false;
    /**
     * Gson skips transient fields, so cached and imageFile never come from or go to JSON.
     */
    public transient boolean cached = false;
    public transient File imageFile;

    /**
     * Copies only the five string fields; expired, showed, cached and imageFile keep this object's
     * own values.
     */
    public void clone(AdInfo adInfo){
            id = adInfo.id;
            downUrl = adInfo.downUrl;
            downUrlBackup = adInfo.downUrlBackup;
            imageUrl = adInfo.imageUrl;
            pkg = adInfo.pkg;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "id='" + id + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", downUrlBackup='" + downUrlBackup + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", pkg='" + pkg + '\'' +
                ", expired=" + expired +
                ", showed=" + showed +
                ", cached=" + cached +
                ", imageFile=" + imageFile +
                '}';
    }
}
