/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners.
 * The radius is converted from dp to pixels once, at construction.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: centre-crops the image to the target and rounds its corners by the given
 * dp.
 */
public class RoundedTransform extends BitmapTransformation {
    private final int radius;

    public RoundedTransform(Context context, int dp) {
        // Truncated to whole pixels: 8 dp at density 2.75 gives 22 px.
        this.radius = (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final output size.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Equality, hash and disk cache key depend only on the class and the pixel radius. Glide
        // therefore reuses cached results across instances with the same radius.
        return o != null && o.getClass() == getClass() && ((RoundedTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(Charset.forName("UTF-8")));
    }
}
