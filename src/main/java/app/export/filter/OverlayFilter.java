/*
 * Draws the stickers visible at each frame's time on top of a copy of that frame. The bitmap is
 * copied onto a new ARGB_8888 bitmap of the same size, the renderer paints onto that canvas, the
 * input is released, and a new entry with the same index, time and delay is returned.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import app.cache.CacheEntry;
import com.brivaza.gifmaker.utils.StickerRenderer;

public class OverlayFilter implements FrameFilter {
    private int width;
    private int height;
    private StickerRenderer overlay;

    public OverlayFilter(StickerRenderer overlay) {

        this.overlay = overlay;
    }

    private void drawCentered(Bitmap from, Canvas canvas) {
        int w = from.getWidth();
        int h = from.getHeight();
        float tw;
        float th;
        float rr = width * 1f / height;
        float br = w * 1f / h;
        Matrix matrix = new Matrix();
        if (br > rr) {
            th = height;
            tw = th * br;
            float scale = tw * 1f / w;
            matrix.postScale(scale, scale);
            matrix.postTranslate(-(tw - width) / 2f, -(th - height) / 2f);
        } else if (br < rr) {
            tw = width;
            float scale = tw * 1f / w;
            th = tw / br;
            matrix.postScale(scale, scale);
            matrix.postTranslate(-(tw - width) / 2f,
                    -(th - height) / 2f);
        } else if (br == rr) {
            th = height;
            tw = width;
            float scale = tw * 1f / w;
            matrix.postScale(scale, scale);
            matrix.postTranslate(-(tw - width) / 2f, -(th - height) / 2f);
        }
        canvas.drawBitmap(from, matrix, null);
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        // Auto-unboxing in the division below throws NullPointerException if the frame has no
        // time; integer division truncates, so 1,999 µs becomes 1 ms.
        Long time = frame.getTime();
        Bitmap bitmap = frame.getBitmap();
        // width and height are overwritten from every frame, so they always describe the latest
        // input.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Drawing the frame first makes it the background, so the stickers end up above it.
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Frame time is in microseconds, stickers are drawn by milliseconds
        long time2 = time / 1000;

        overlay.drawStickers(canvas, time2);
        canvas.save();
        CacheEntry.BitmapCacheEntry cacheEntry = new CacheEntry.BitmapCacheEntry(bitmap2, frame.getIndex(), frame.getTime(), frame.getDelay());
        frame.release();
        return cacheEntry;
    }
}
