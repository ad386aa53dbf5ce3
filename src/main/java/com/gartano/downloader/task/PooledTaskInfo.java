/*
 * Pools DownloadTask copies: obtain reuses a pooled instance by copying another task into it, or
 * creates one. recycle returns instances unless the pool already exceeds ten.
 */
package com.gartano.downloader.task;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 实现了DownloadTask的对象池复用，减少对象的创建次数
 */
public class PooledTaskInfo extends DownloadTask {
    static ConcurrentLinkedQueue<PooledTaskInfo> pool = new ConcurrentLinkedQueue<PooledTaskInfo>();

    /**
     * 禁止直接创建
     */
    private PooledTaskInfo(DownloadTask another) {
        super(another);
    }

    public static  synchronized void recycle(PooledTaskInfo info) {
        // The check runs before adding, so a pool of ten still accepts one more and tops out at
        // eleven.
        if (pool.size() > 10) {
            return;
        }
        pool.add(info);
    }

    public synchronized static  PooledTaskInfo obtain(DownloadTask other) {
        PooledTaskInfo recycled = pool.poll();
        if (null == recycled) {
            recycled = new PooledTaskInfo(other);
        } else {
            recycled.copyFrom(other);
        }
        return recycled;
    }
}
