package com.xinlan.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.graphics.Paint;

public class PaintUtil {
    /**
     * Fill paint that shades the image outside the crop frame: translucent black.
     */
    public static Paint newBackgroundPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(0xB0000000);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
