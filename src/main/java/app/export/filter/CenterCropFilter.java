/*
 * Fits each frame's whole bitmap inside a target canvas with its aspect ratio kept, centers it and
 * leaves the uncovered strips transparent, then wraps the result in a new cache entry with the
 * source's index, time and delay. Both target fields start at zero and nothing here sets them, so
 * the first frame's size becomes the target for every later frame.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import app.cache.CacheEntry;

public class CenterCropFilter implements FrameFilter {
    private int targetWidth;
    private int targetHeight;

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap from = frame.getBitmap();
        if (targetWidth == 0 && targetHeight == 0) {
            targetWidth = from.getWidth();
            targetHeight = from.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int w = from.getWidth();
        int h = from.getHeight();
        int tw = 0;
        int th = 0;
        float ratio = targetWidth * 1f / targetHeight;
        float r2 = w * 1f / h;
        // A wider source fills the width: target 400x400 and source 800x400 give r2 2 > 1, so tw
        // 400, th 200 and offsetY 100, leaving 100-pixel transparent bands above and below.
        if (r2 > ratio) {
            tw = targetWidth;
            th = (int) (tw / r2);
        } else if (r2 < ratio) {
            th = targetHeight;
            tw = (int) (th * r2);
        } else if (r2 == ratio) {
            tw = targetWidth;
            th = targetHeight;
        }
        // Center the fitted image inside the target area
        int offsetX = (targetWidth - tw) / 2;
        int offsetY = (targetHeight - th) / 2;
        canvas.drawBitmap(from, null,
                new RectF(offsetX, offsetY, offsetX + tw, offsetY + th),
                null);
        canvas.save();
        CacheEntry.BitmapCacheEntry cacheEntry = new CacheEntry.BitmapCacheEntry(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
        // The new entry is built before the input is released, so the index, time and delay are
        // read while the frame is still live.
        frame.release();
        return cacheEntry;
    }
}
