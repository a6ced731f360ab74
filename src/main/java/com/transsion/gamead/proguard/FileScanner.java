package com.transsion.gamead.proguard;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/** Collects the files under a folder, and under its sub-folders, that the filter accepts (all when null). */
final class FileScanner {
    private FileScanner() {
    }

    /**
     * Appends to out and returns that same list. A path that is not a folder, or a folder that
     * cannot be listed, adds nothing. Sub-folders themselves are never added.
     */
    static List<File> scan(String dir, List<File> out, FileFilter filter) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    scan(child.getPath(), out, filter);
                } else if (filter == null || filter.accept(child)) {
                    out.add(child);
                }
            }
        }
        return out;
    }
}
