/*
 * Cache entry whose value is an image file path; it decodes the bitmap lazily on the first
 * getBitmap and recycles it on release.
 */
package app.gif.edit;

import android.graphics.Bitmap;

import app.cache.CacheEntry;

import util.BitmapUtils;

public class ScaledBitmapFrame extends CacheEntry.BaseCacheEntry<String> {

    private Bitmap bitmap;

    public ScaledBitmapFrame(String v, int frameIndex, long timestamp) {
        super(v, frameIndex, timestamp);
    }

    public ScaledBitmapFrame(String v, int frameIndex, long timestamp, int delay) {
        super(v, frameIndex, timestamp);
        setDelay(delay);
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            try {
                int[] size = BitmapUtils.readImageSize(value);
                int max = Math.max(size[0], size[1]);
                // Images whose longer side exceeds 1500, e.g. 3000 x 2000, are decoded with the
                // 1500 limit. A failed decode leaves bitmap null, so the next call tries again.
                if (max > 1500) {
                    bitmap = BitmapUtils.decodeSampledBitmap(value, 1500);
                } else {
                    bitmap = BitmapUtils.decodeBitmap(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void release() {
        // The isRecycled check makes a second release skip recycling.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
