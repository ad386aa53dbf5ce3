package app.media.video;

import app.cache.CacheEntry;

/**
 * What a decode reports: each frame in order, its progress (percent), a failure, and the end with
 * the number of frames handed on.
 */
public interface EncoderCallback {

    default void onProgress(int progress) {
    }

    void onError(Throwable throwable);

    void onFrame(CacheEntry cacheEntry);

    default void onComplete(int frameCount) {
    }
}
