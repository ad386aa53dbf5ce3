package com.brivaza.gifmaker.bean;

import android.graphics.Bitmap;

/**
 * One frame cell of the split grid: the frame's index in the GIF, its decoded thumbnail (filled on
 * first bind) and whether it is selected.
 */
public class GifSeperateBean {
    public int index;
    public Bitmap bitmap;
    public boolean isSelected;

    public GifSeperateBean(int index) {
        this.index = index;
    }
}
