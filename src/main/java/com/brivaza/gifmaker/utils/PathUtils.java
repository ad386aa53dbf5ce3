package com.brivaza.gifmaker.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PathUtils {
    /**
     * True when the path names an existing GIF file, the kind a GIF sticker can play; any other
     * image is used as a still bitmap.
     */
    public static boolean isValidPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (IOException e) {
            return false;
        }
    }
}
