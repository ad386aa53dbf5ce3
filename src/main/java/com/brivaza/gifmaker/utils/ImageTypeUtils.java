package com.brivaza.gifmaker.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tells image types apart by their first bytes.
 */
public class ImageTypeUtils {

    /**
     * True when the stream starts with a GIF signature ("GIF87a" or "GIF89a"). Reads up to six
     * bytes from the stream.
     */
    public static boolean isGif(InputStream is) throws IOException {
        byte[] head = new byte[6];
        int n = 0;
        while (n < head.length) {
            int r = is.read(head, n, head.length - n);
            if (r < 0) {
                return false;
            }
            n += r;
        }
        String magic = new String(head, "US-ASCII");
        return magic.equals("GIF87a") || magic.equals("GIF89a");
    }
}
