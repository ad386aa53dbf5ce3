package com.brivaza.gifmaker.utils;

import android.content.Context;

/**
 * Glide transformation for the home banner: centre crop with rounded corners of the given dp.
 */
public class CornerTransform extends RoundedTransform {
    public CornerTransform(Context context, int dp) {
        super(context, dp);
    }
}
