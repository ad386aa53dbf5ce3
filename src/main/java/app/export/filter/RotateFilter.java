/*
 * Rotates each frame by a fixed angle, releases the input and returns a new entry with the same
 * index, time and delay.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.cache.CacheEntry;

public class RotateFilter implements FrameFilter {
    private Matrix matrix;
    private int degrees;

    public RotateFilter(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap bitmap = frame.getBitmap();
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setRotate(degrees);
        }
        // Bitmap.createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swaps
        // width and height; false turns off bilinear filtering.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        frame.release();
        return new CacheEntry.BitmapCacheEntry(rotateBitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
