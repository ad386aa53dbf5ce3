package com.brivaza.gifmaker.sticker;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
    /**
     * Moves the rect so that its centre turns by degrees (clockwise on screen, like
     * Canvas.rotate) about (cx, cy); its size stays, so handle squares stay upright.
     */
    public static void rotate(RectF rect, float cx, float cy, float degrees) {
        float[] c = {rect.centerX(), rect.centerY()};
        Matrix m = new Matrix();
        m.setRotate(degrees, cx, cy);
        m.mapPoints(c);
        rect.offset(c[0] - rect.centerX(), c[1] - rect.centerY());
    }

    /**
     * Scales the rect about its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float hw = rect.width() * scale / 2f, hh = rect.height() * scale / 2f;
        float cx = rect.centerX(), cy = rect.centerY();
        rect.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    /**
     * Grows a text block's bounds (anchored at 0,0) by one line: as wide as its widest line and
     * lineHeight (plus spacing) taller per line.
     */
    public static void appendLine(Rect bounds, Rect line, int spacing, int lineHeight) {
        int width = Math.max(bounds.width(), line.width());
        int height = bounds.height() + lineHeight + (bounds.height() > 0 ? spacing : 0);
        bounds.set(0, 0, width, height);
    }
}
