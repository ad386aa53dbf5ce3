/*
 * Letterboxes each frame into a canvas of exactly the target size: the whole bitmap is scaled to
 * fit with its aspect ratio kept, centered, and the leftover strips stay transparent. apply wraps
 * the result in a new entry with the input's index, time and delay, while fitBitmap does the
 * geometry and drawing and can also be called on a bare bitmap.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.Log;
import android.util.Size;

import app.cache.CacheEntry;

public class FitFilter implements FrameFilter {
    private final Paint paint;
    private Size targetSize;
    private boolean blend;

    public FitFilter(Size targetSize) {
        this.targetSize = targetSize;
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap bitmap = fitBitmap(frame.getBitmap());

        return new CacheEntry.BitmapCacheEntry(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
    }

    public Bitmap fitBitmap(Bitmap from) {
        int w = from.getWidth();
        int h = from.getHeight();
        int tw = targetSize.getWidth();
        int th = targetSize.getHeight();
        float br = w * 1f / h;
        float rr = tw * 1f / th;

        float tw2;
        float th2;
        // Example: a 400x200 source into 300x300 gives br 2 > rr 1, so tw2 300, th2 150 and the
        // draw rectangle (0,75,300,225).
        if (br < rr) {
            th2 = targetSize.getHeight();
            tw2 = br * th2;
        } else if (br > rr) {
            tw2 = targetSize.getWidth();
            th2 = tw2 / br;
        } else {
            tw2 = targetSize.getWidth();
            th2 = targetSize.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int left = (int) ((tw - tw2) / 2);
        int top = (int) ((th - th2) / 2);
        int right = (int) (left + tw2);
        int bottom = (int) (top + th2);
        // The clamps keep the integer rectangle inside the canvas should truncation or float error
        // push an edge past it.
        left = left >= 0 ? left : 0;
        top = top >= 0 ? top : 0;
        right = right > tw ? tw : right;
        bottom = bottom > th ? th : bottom;

        Log.d("SizeProcess", "left:" + left + "  top:" + top
                + "  right:" + right + "  bottom:" + bottom
        );

        canvas.drawBitmap(from, null,
                new RectF(left, top, right, bottom),
                null);
        canvas.save();
        return bitmap;
    }
}
