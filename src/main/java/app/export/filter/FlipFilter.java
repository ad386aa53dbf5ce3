/*
 * Mirrors each frame horizontally, vertically or both into a new bitmap of the same size and
 * config, releases the input, and returns a new entry with the input's index, time and delay.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.cache.CacheEntry;

public class FlipFilter implements FrameFilter {
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final Matrix matrix;
    private final Paint paint;

    public FlipFilter(boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        this.matrix = new Matrix();
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap bitmap = frame.getBitmap();
        Bitmap to = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(to);
        // The shared matrix is reset per frame so flips never pile up across calls.
        matrix.reset();
        if (flipHorizontal) {
            // Scaling by -1 maps x in [0, w] onto [-w, 0] and the translate by the width moves it
            // back onto the canvas; the vertical step touches only y, so both combine.
            matrix.postScale(-1.0f,1.0f);
            matrix.postTranslate(bitmap.getWidth(),0.0f);
        }
        if (flipVertical) {
            matrix.postScale(1.0f,-1.0f);
            matrix.postTranslate(0,bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save();
        frame.release();
        return new CacheEntry.BitmapCacheEntry(to, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
