package athena.sdk.core.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Athena SDK's file helper. Event files are named
 * {@code <f|r>_<reportId>-<tid>...}: the tid follows the first '-'.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles(File::isFile);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public static List<File> listEventFiles(String dir, long tid) {
        List<File> files = new ArrayList<>();
        for (File file : listFiles(dir)) {
            String name = file.getName();
            int dash = name.indexOf('-');
            if (dash >= 0 && name.startsWith(String.valueOf(tid), dash + 1)) {
                files.add(file);
            }
        }
        return files;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static void deleteDir(String dir) throws IOException {
        File folder = new File(dir);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else if (!child.delete()) {
                    throw new IOException("cannot delete " + child);
                }
            }
        }
        if (folder.exists() && !folder.delete()) {
            throw new IOException("cannot delete " + folder);
        }
    }
}
