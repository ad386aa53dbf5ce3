package com.brivaza.gifmaker.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's external files directory, and deleting files and folders.
 */
public class FileUtils {

    /**
     * The folder name under the app's external files directory, created if missing.
     */
    public static String getDirectory(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(""), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Makes sure the folder the file belongs in exists.
     */
    public static void checkFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void delete(String path) {
        delete(new File(path));
    }

    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
