/*
 * Produces the entry an encode task works on; the default wraps the old entry's Bitmap, index and
 * time, and leaves the delay unset.
 */
package app.cache;

public interface EntryCopier {

    CacheEntry copy(CacheEntry old);

    public static EntryCopier DEFAULT = new DefaultCopier();

    public static class DefaultCopier implements EntryCopier {
        @Override
        public CacheEntry copy(CacheEntry old) {
            return new CacheEntry.BitmapCacheEntry(old.getBitmap(), old.getIndex(), old.getTime());
        }
    }
}
