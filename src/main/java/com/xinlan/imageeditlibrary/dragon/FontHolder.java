package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * One font of the font lists.
 * type: 0 = font file on storage, 1 = asset font, 2 = the default font, 3 = online font.
 * state: 0 = available, 1 = needs download, 2 = downloading.
 * path is the font file (or asset path), imagePath its preview image (or preview address online),
 * url the download address of an online font.
 */
public class FontHolder {
    public int type;
    public String path;
    public String name;
    public String imagePath;
    public String url;
    public int state;
    public boolean selected;
    public Typeface typeface;
    public Bitmap bitmap;
}
