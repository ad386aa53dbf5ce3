/*
 * Renders a string at 128 px into a new white ARGB bitmap sized to the text's advance width and
 * full font line height, with the text centered using the font metrics.
 */
package com.brivaza.gifmaker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextBitmapUtils {

    public TextBitmapUtils() {

    }

    /**
     * Returns the tight glyph bounds as {width, height}; the max against the zeroed array only
     * keeps the values non-negative.
     */
    private static float[] measureTextSize(String content, Paint mTextPaint) {
        float[] size = new float[2];
        Rect rect = new Rect();
        mTextPaint.getTextBounds(content, 0, content.length(), rect);
        size[0] = Math.max(size[0], rect.width());
        size[1] = Math.max(size[1], rect.height());
        return size;
    }

    public static Bitmap createTextBitmap(String text, Typeface typeface) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(typeface);
        paint.setTextSize(128);
        paint.setTextAlign(Paint.Align.CENTER);
        // Advance width, truncated; empty text gives 0, and createBitmap then throws
        // IllegalArgumentException.
        int w = (int) paint.measureText(text);
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // ascent is negative, so descent minus ascent is the full line height.
        int h = metricsInt.descent - metricsInt.ascent;
        h = Math.abs(h);

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);

        // 用CENTER居中并指定基线，文字中心在画布正中心
        canvas.drawText(text, canvas.getWidth() / 2, (canvas.getHeight() / 2) + (metricsInt.descent - metricsInt.ascent) / 2 - metricsInt.descent, paint);
        canvas.save();
        return output;
    }
}
