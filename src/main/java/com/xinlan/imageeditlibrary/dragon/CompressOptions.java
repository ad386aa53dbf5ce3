/*
 * Serializable bundle of output settings: a quality value, a target width and height, and a
 * CompressTypeBean naming the format and file suffix. It has plain getters and setters only, so
 * unset ints stay 0 and the type stays null.
 */
package com.xinlan.imageeditlibrary.dragon;

import java.io.Serializable;

public class CompressOptions implements Serializable {
    private int quality;
    private int width;
    private int height;
    private CompressTypeBean compressTypeBean;

    public CompressTypeBean getBitmapCompressType() {
        return compressTypeBean;
    }

    public int getHeight() {
        return height;
    }

    public int getQuality() {
        return quality;
    }

    public int getWidth() {
        return width;
    }

    public void setBitmapCompressType(CompressTypeBean bitmapCompressType) {
        this.compressTypeBean = bitmapCompressType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
