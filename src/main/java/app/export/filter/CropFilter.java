/*
 * Cuts a rectangle out of each frame, where the rectangle is given in the coordinates of a preview
 * area of the bean's width and height in which the frame was fitted whole and centered.
 * computeScale rebuilds that fitting for the current bitmap, storing the offset of the fitted
 * image inside the preview and the ratio of source pixels to preview pixels. apply then uses those
 * fields to map the rectangle into source pixels before cutting.
 */
package app.export.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import app.cache.CacheEntry;
import com.brivaza.gifmaker.bean.CropParamsBean;

public class CropFilter implements FrameFilter {
    private float targetWidth;
    private float targetHeight;
    private RectF cropRect;
    private float offsetX;
    private float offsetY;
    private float scale;

    public CropFilter(CropParamsBean cropParamsBean) {
        this.cropRect = cropParamsBean.mCropRect;
        this.targetWidth = cropParamsBean.width;
        this.targetHeight = cropParamsBean.height;
    }


    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap from = frame.getBitmap();
        computeScale(from);
        RectF rect = new RectF(cropRect);
        Log.d("CropProcess", "cropRect.width():" + cropRect.width());
        Log.d("CropProcess", "cropRect.height():" + cropRect.height());
        Log.d("CropProcess", "w:" + targetWidth);
        Log.d("CropProcess", "h:" + targetHeight);
        Log.d("CropProcess", "tw:" + offsetX);
        Log.d("CropProcess", "th:" + offsetY);
        Log.d("CropProcess", "scale:" + scale);
        Matrix matrix = new Matrix();
        // Translate first, then scale: with a 1000x1000 preview and a 2000x1000 source (offsetY
        // 250, scale 2), crop (100,300,500,700) becomes (100,50,500,450) and then
        // (200,100,1000,900) in source pixels.
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(scale, scale);
        matrix.mapRect(rect);
        // Clamping keeps the rectangle inside the bitmap, which Bitmap.createBitmap requires; the
        // edges are then truncated to ints.
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > from.getWidth()) {
            rect.right = from.getWidth();
        }
        if (rect.bottom > from.getHeight()) {
            rect.bottom = from.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(from, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        return new CacheEntry.BitmapCacheEntry(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay()) {
            @Override
            public void release() {
                super.release();
            }
        };
    }

    /**
     * For that example, r2 2 > 1 gives tw 1000 and th 500, so scale is 2000 / 1000 = 2, offsetX 0
     * and offsetY (1000 - 500) / 2 = 250.
     */
    public void computeScale(Bitmap from) {
        float ratio = targetWidth * 1f / targetHeight;
        int width = from.getWidth();
        int height = from.getHeight();
        Log.d("CropProcess", "---width:" + width);
        Log.d("CropProcess", "---height:" + height);
        float r2 = width * 1f / height;
        float tw;
        float th;
        if (r2 > ratio) {
            tw = targetWidth;
            th = tw / r2;
        } else if (r2 < ratio) {
            th = targetHeight;
            tw = th * r2;
        } else {
            tw = targetWidth;
            th = targetHeight;
        }
        scale = width / tw;
        offsetX = (targetWidth - tw) / 2;
        offsetY = (targetHeight - th) / 2;
    }
}
