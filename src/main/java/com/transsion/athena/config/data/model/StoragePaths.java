package com.transsion.athena.config.data.model;

/** Folders under the app's files dir that hold event files waiting for upload, and raw files. */
public final class StoragePaths {
    public static final String EVENT_DIR = "athena" + java.io.File.separator + "event";
    public static final String RAW_DIR = "athena" + java.io.File.separator + "raw";

    private StoragePaths() {
    }
}
