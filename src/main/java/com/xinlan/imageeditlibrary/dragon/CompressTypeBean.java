/*
 * Serializable pairing of a type label with a Bitmap.CompressFormat and the file suffix to use.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CompressTypeBean implements Serializable {
    /**
     * The two-argument constructor keeps this ".png" default whatever the format, so new
     * CompressTypeBean("x", Bitmap.CompressFormat.JPEG) still reports ".png".
     */
    private String suffix = ".png";
    private String type;
    /**
     * CompressFormat is an enum, so it serializes along with the bean.
     */
    private Bitmap.CompressFormat format;

    public CompressTypeBean(String type, Bitmap.CompressFormat format) {
        this.type = type;
        this.format = format;
    }

    public CompressTypeBean(String type, Bitmap.CompressFormat format, String suffix) {
        this.type = type;
        this.format = format;
        this.suffix = suffix;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getType() {
        return type;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setType(String type) {
        this.type = type;
    }
}
