package com.transsion.athena.config.data.model;

import java.io.File;

/** Folders under the app's files dir that hold event files waiting for upload, and raw files. */
public final class StoragePaths {
    /**
     * Relative paths, "athena/event" on Android; callers put them under the files dir.
     */
    public static final String EVENT_DIR = "athena" + File.separator + "event";
    public static final String RAW_DIR = "athena" + File.separator + "raw";

    private StoragePaths() {
    }
}
