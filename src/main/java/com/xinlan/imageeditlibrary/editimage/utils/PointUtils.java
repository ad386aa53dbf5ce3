package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.Point;

public class PointUtils {
    /**
     * Rotates the point in place by degrees (clockwise on screen) about (cx, cy); the result is
     * rounded back to int.
     */
    public static void rotatePoint(Point p, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double dx = p.x - cx, dy = p.y - cy;
        p.set((int) Math.round(cx + dx * cos - dy * sin), (int) Math.round(cy + dx * sin + dy * cos));
    }
}
