package com.brivaza.gifmaker.bean;

import android.util.Size;

/**
 * Output sizes (longest side) the size panel offers; GifSizeAdapter selects the fifth by default.
 */
public enum GifSizeBean {
    SIZE_160(160, "160P"),
    SIZE_240(240, "240P"),
    SIZE_320(320, "320P"),
    SIZE_400(400, "400P"),
    SIZE_480(480, "480P"),
    SIZE_640(640, "640P"),
    SIZE_800(800, "800P");

    public Size mSize;
    public String label;
    public boolean isSelected;

    GifSizeBean(int size, String label) {
        this.mSize = new Size(size, size);
        this.label = label;
    }
}
