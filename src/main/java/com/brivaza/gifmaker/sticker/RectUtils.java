package com.brivaza.gifmaker.sticker;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rectangle helpers of the sticker classes.
 */
public class RectUtils {

    /**
     * Moves the rect so that its centre turns by the given degrees around (centerX, centerY); its
     * size stays. Used to carry the corner handles round with a rotated sticker.
     */
    public static void rotate(RectF rect, float centerX, float centerY, float degrees) {
        double angle = Math.toRadians(degrees);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float x = (float) (centerX + dx * Math.cos(angle) - dy * Math.sin(angle));
        float y = (float) (centerY + dx * Math.sin(angle) + dy * Math.cos(angle));
        rect.offset(x - rect.centerX(), y - rect.centerY());
    }

    /**
     * Scales the rect about its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float halfWidth = rect.width() * scale / 2;
        float halfHeight = rect.height() * scale / 2;
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    /**
     * Grows a text block by one line: as wide as its widest line, and one line step (the line's
     * height, at least lineHeight) plus padding taller per line after the first.
     */
    public static void appendLine(Rect block, Rect line, int padding, int lineHeight) {
        int width = Math.max(block.width(), line.width());
        int step = Math.max(line.height(), lineHeight) + (block.height() > 0 ? padding : 0);
        block.set(block.left, block.top, block.left + width, block.bottom + step);
    }
}
