/*
 * Orders files newest first: the file with the larger lastModified sorts earlier, and equal times
 * compare as 0.
 */
package com.transsion.gamead.proguard;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        if(f1.lastModified() < f2.lastModified())
            return 1;
        else if(f1.lastModified() == f2.lastModified())
            return 0;
        else
            return -1;
    }
}
