/*
 * One frame transformation: a cache entry in, the entry to use next out.
 */
package app.export.filter;

import app.cache.CacheEntry;

public interface FrameFilter {
    CacheEntry apply(CacheEntry src);
}
