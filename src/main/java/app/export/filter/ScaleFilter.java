/*
 * Stretches each frame to exactly the given width and height, ignoring aspect ratio, and returns a
 * new entry with the input's index, time and delay after releasing the input.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import app.cache.CacheEntry;

public class ScaleFilter implements FrameFilter {
    private int width;
    private int height;

    public ScaleFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap from = frame.getBitmap();
        // A frame already at the target size is returned as the same entry, neither copied nor
        // released.
        if (from.getWidth() == width && from.getHeight() == height) {
            return frame;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(from, null,
                new RectF(0, 0, width, height),
                null);
        canvas.save();
        frame.release();
        return new CacheEntry.BitmapCacheEntry(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
