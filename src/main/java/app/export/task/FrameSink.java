/*
 * Receives processed export frames one at a time, then a finish signal.
 */
package app.export.task;

import app.cache.CacheEntry;

/**
 * 接收处理过的帧
 */
public interface FrameSink {
    void addFrame(CacheEntry frame);

    void finish();
}
