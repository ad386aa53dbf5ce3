/*
 * Defines a frame held for GIF encoding: it yields a Bitmap, frees it on release, and carries an
 * index, a time and a per-frame delay. The base class stores those numbers. One subclass keeps a
 * file path and decodes it on first demand. The other wraps a Bitmap already in memory.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface CacheEntry {
    Bitmap getBitmap();

    void release();

    Long getTime();

    /**
     * A delay of 0 means unset; FrameEncodeTask then falls back to the options' frameDelay.
     */
    int getDelay();

    void setDelay(int delay);

    int getIndex();

    static abstract class BaseCacheEntry<T> implements CacheEntry {
        protected T value;
        int index;
        long time;
        private int delay;

        public BaseCacheEntry(T value, int index, long time) {
            this.value = value;
            this.index = index;
            this.time = time;
        }

        @Override
        public int getDelay() {
            return delay;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public Long getTime() {
            return time;
        }

        @Override
        public void setDelay(int delay) {
            this.delay = delay;
        }
    }

    static class FileCacheEntry extends BaseCacheEntry<String> {
        private Bitmap bitmap;

        public FileCacheEntry(String value, int index, long time) {
            super(value, index, time);
        }

        public FileCacheEntry(String value, int index, long time, int delay) {
            super(value, index, time);
            setDelay(delay);
        }

        @Override
        public Bitmap getBitmap() {
            // Decodes lazily and caches the result; if decoding fails or gives null, the next call
            // tries again.
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void release() {
            // The reference is kept after recycling, so getBitmap will not decode the file again.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    static class BitmapCacheEntry extends BaseCacheEntry<Bitmap> {
        public BitmapCacheEntry(Bitmap value, int index, long time) {
            super(value, index, time);
        }

        public BitmapCacheEntry(Bitmap value, int index, long time, int delay) {
            super(value, index, time);
            setDelay(delay);
        }

        @Override
        public Bitmap getBitmap() {
            return value;
        }

        @Override
        public void release() {
            // Nulling value after recycling makes a second release do nothing and makes getBitmap
            // return null.
            if (value != null && !value.isRecycled()) {
                value.recycle();
                value = null;
            }
        }
    }

}
