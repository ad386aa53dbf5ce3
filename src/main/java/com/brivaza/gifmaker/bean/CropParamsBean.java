package com.brivaza.gifmaker.bean;

import android.graphics.RectF;

/**
 * A crop chosen in the crop view: the rectangle in view coordinates, the view's size and how much
 * the source is scaled down on each axis by the crop.
 */
public class CropParamsBean {
    public RectF mCropRect;
    public float width;
    public float height;
    public float widthScale;
    public float heightScale;

    public CropParamsBean(RectF cropRect, float width, float height, float widthScale, float heightScale) {
        this.mCropRect = cropRect;
        this.width = width;
        this.height = height;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }
}
