package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifLoader {

    /**
     * Opens a GIF from a file path or a content:// URI (what the gallery picker may return).
     */
    public static GifDrawable load(Context context, String path) throws IOException {
        if (path != null && path.startsWith("content://")) {
            return new GifDrawable(context.getContentResolver(), Uri.parse(path));
        }
        return new GifDrawable(path);
    }
}
