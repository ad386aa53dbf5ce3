/*
 * Coordinates one GIF run. Callers enqueue entries, each becomes a FrameEncodeTask on the shared
 * pool, and a single-thread saver runs GifSaveTask, which drains the futures in submission order
 * into the file. The object's own monitor guards the queue and flags and wakes the saver. The
 * ReentrantLock condition wakes encode tasks throttled in waitForTurn. Calls go startEncoding,
 * enqueue, then finish; stop also runs after the final report.
 */
package app.gif;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.cache.CacheEntry;
import app.cache.EntryCopier;

public class GifProvider {
    ExecutorService executor;
    GifOptions options;
    GifListener listener;
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    private long startTime;
    boolean started = false;
    boolean finished = false;
    private Future<?> saveFuture;
    EntryCopier copier;
    static String TAG = "GifProvider";
    /**
     * Index of the last frame the saver took; encode tasks compare their own index with it to stay
     * at most ten frames ahead.
     */
    private int writtenIndex = 0;

    GifProvider(ExecutorService executor, GifOptions options, EntryCopier copier) {
        this.options = options;
        this.executor = executor;
        this.copier = copier;
    }

    GifProvider(ExecutorService executor, GifOptions options) {
        this(executor, options, null);
    }

    int submittedCount = 0;
    /**
     * Futures in submission order; the saver takes from the head, so the write order holds
     * whichever frame finishes encoding first.
     */
    LinkedList<Future<EncodedFrame>> futures = new LinkedList<>();

    /**
     * 这里保存延迟合成
     */
    ArrayList<CacheEntry> pending = new ArrayList<>();

    /**
     * The caller holds this monitor, as notifyAll requires; the notify wakes a saver waiting in
     * pollFuture.
     */
    private void submitFrame(CacheEntry frame) {
        FrameEncodeTask task = new FrameEncodeTask(copier, frame, submittedCount++, options, this);
        Future<EncodedFrame> future = executor.submit(task);
        futures.add(future);
        notifyAll();
    }

    /**
     * Waits in 2 s steps while started. Returns null once stopped, or once finished with nothing
     * queued. stop interrupts the save thread, and an interrupted thread takes nothing more, even
     * if a new run has started meanwhile.
     */
    private Future<EncodedFrame> pollFuture() {
        while (started) {
            synchronized (this) {
                if (Thread.currentThread().isInterrupted()) break;
                Future<EncodedFrame> future = futures.pollFirst();
                if (future != null) {
                    return future;
                }
                if (finished) break;
                try {
                    wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
        return null;
    }

    /**
     * Signals under the ReentrantLock, as Condition requires, so throttled encoders recheck their
     * distance from the new writtenIndex.
     */
    private void onFrameEncoded(EncodedFrame frame) {
        if (frame != null) {
            writtenIndex = frame.getIndex();
        }
        lock.lock();
        condition.signalAll();
        lock.unlock();
    }

    /**
     * Cancels each queued future with interruption and empties the queue, so hasMoreFrames turns
     * false once finished is set.
     */
    private synchronized void cancelPending() {
        if (futures.size() == 0) return;
        for (Future<EncodedFrame> f : futures) {
            f.cancel(true);
        }
        futures.clear();
    }

    public synchronized void enqueue(CacheEntry entry) {
        if (!started) {
            throw new RuntimeException("GifProvider not stared");
        }
        Log.e(TAG, "添加任务：" + submittedCount);
        // In deferred mode entries are only collected; nothing is encoded until finish.
        if (options.deferred) {
            pending.add(entry);
        } else {
            submitFrame(entry);
        }
    }

    public synchronized void finish() {
        if (options.deferred == false) {
            finished = true;
            notifyAll();
            return;
        }
        //倒序开始编码
        for (int i = pending.size() - 1; i >= 0; i--) {
            submitFrame(pending.get(i));
        }
        pending.clear();
        finished = true;
        notifyAll();
    }

    public String getStatus() {
        String prefix = "";
        prefix += "started=" + started + ",";
        prefix += "isFinished=" + finished + ",";
        prefix += "taskSize=" + futures.size() + ",";
        return prefix;
    }

    /**
     * Called by the saver. Restoring the interrupt flag lets the writeFrames loop end and keeps
     * the failure check below from throwing.
     */
    EncodedFrame takeNextFrame() {
        Future<EncodedFrame> f = pollFuture();
        if (f == null) return null;
        EncodedFrame frame = null;
        try {
            frame = f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFrameEncoded(frame);
        // A frame whose encode failed fails the run. One cancelled or interrupted by stop does not.
        if (frame == null && !f.isCancelled() && !Thread.currentThread().isInterrupted()) {
            throw new IllegalStateException("frame encode failed");
        }
        return frame;
    }

    /**
     * Before finish the saver keeps looping even with an empty queue; after finish it stops once
     * the queue is empty.
     */
    synchronized boolean hasMoreFrames() {
        if (!started) return false;
        if (finished) {
            return futures.size() > 0;
        } else {
            return true;
        }
    }

    /**
     * Index -1 marks the whole run; e.g. 1234 ms prints as 1.234 s.
     */
    void logProgress(int index, Bitmap bitmap) {
        long endTime = System.currentTimeMillis();
        long consume = endTime - startTime;
        String time = String.format(Locale.CHINA, "%d.%d s", consume / 1000, consume % 1000);
        String state = index == -1 ? "合成完成" : "完成第" + index + "帧";
        Log.i(TAG, state + ",耗时:" + time + (bitmap == null ? "" : (" - bitmap [" + bitmap.getWidth() + "," + bitmap.getHeight() + "]")));
    }

    /**
     * Reports the result, then stops the provider, which cancels anything left and shuts down the
     * saver.
     */
    void notifyFinish(boolean success) {
        if (listener != null) {
            Log.e(TAG, "gif生成成功");
            listener.onFinish(success);
        }
        stop();
    }

    void dispatchFrame(EncodedFrame frame) {
        if (listener != null) {
            listener.onProgress(frame.getIndex(), options.maxFrameCount);
        }
        if (frame != null) {
            Log.e(TAG, "onFrame:" + frame.index);
        } else {
            Log.e(TAG, "onFrame:null");
        }
    }

    public synchronized void start(String path) {
        startEncoding(path, null);
    }

    /**
     * Stops any previous run first, which interrupts its saver, then resets counters and starts a
     * new single-thread saver for the new path; the encode pool stays the same.
     */
    public synchronized void startEncoding(String path, GifListener listener) {
        stop();
        startTime = System.currentTimeMillis();
        finished = false;
        started = true;
        submittedCount = 0;
        writtenIndex = 0;
        this.listener = listener;
        saveExecutor = Executors.newFixedThreadPool(1);
        GifSaveTask saveTask = new GifSaveTask(this, path);
        saveFuture = saveExecutor.submit(saveTask);
    }


    ExecutorService saveExecutor = null;

    /**
     * Both flags are set so every loop exits. Cancellation interrupts encoders parked in
     * waitForTurn, which then see started false. notifyAll wakes a saver parked in pollFuture.
     */
    public synchronized void stop() {
        finished = true;
        started = false;
        cancelPending();
        if (saveFuture != null) {
            saveFuture.cancel(true);
            saveFuture = null;
        }
        if (saveExecutor != null) {
            saveExecutor.shutdown();
            saveExecutor = null;
        }
        notifyAll();
    }

    /**
     * Frame i waits while i - 10 > writtenIndex, e.g. with writtenIndex 3, frame 13 proceeds and
     * frame 14 waits for the next take. A false result means the run was stopped.
     */
    boolean waitForTurn(int index) {
        int maxCacheSize = 10;
        while (index - maxCacheSize > writtenIndex && started) {
            lock.lock();
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        return started;
    }

}
