/*
 * Coordinates downloads keyed by URL. start registers callbacks and, if the URL has no worker yet,
 * runs a new DownloadWorker on a single-thread executor, so queued downloads run one after
 * another. Each worker gets a ProgressThrottle. Its posts copy the task into a pooled snapshot and
 * hand it to the main-thread handler, where dispatchToListeners delivers it by each callback's
 * lifecycle state. A delivered status whose canStart is true drops the URL's callbacks and worker
 * and tells the global listeners. Once no worker remains, the executor is shut down. Callbacks of
 * a lifecycle owner are dropped when it is destroyed.
 */
package com.gartano.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.task.DownloadRequest;
import com.gartano.downloader.task.DownloadTask;
import com.gartano.downloader.task.DownloadWorker;
import com.gartano.downloader.task.PooledTaskInfo;
import com.gartano.downloader.callbacks.AutoInstallCallback;
import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.callbacks.NotifycationUpdater;
import com.gartano.downloader.callbacks.TaskResultListener;
import com.gartano.downloader.exception.DownloadRuntimeException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements LifecycleEventObserver {
    static DownloadManager instance;
    private Context appContext;

    /**
     * Callbacks per URL; addListener creates a URL's set, and removeTask drops it together with
     * the worker.
     */
    final HashMap<String, Set<DownloadCallback>> listenersByUrl = new HashMap<>();
    public final HashMap<String, DownloadWorker> tasksByUrl = new HashMap<>();

    final Set<TaskResultListener> globalListeners = new HashSet<>();
    /**
     * Bound to the main looper, so every dispatch to callbacks runs on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * removeTask shuts this down and sets it to null when the last worker goes, and start creates
     * a new one.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        this.appContext = context;
    }

    private void check(boolean p, String msg) {
        if (!p) {
            throw new DownloadRuntimeException(msg);
        }
    }

    /**
     * The context given on the first call is the one kept; contexts passed later are ignored.
     */
    synchronized static public DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * A callback with no owner gets every update, and so does one whose owner is RESUMED. One
     * whose owner is only CREATED gets an update only when canStart is true: DOWNLOADED,
     * DOWNLOADED_OLDFILE, FAIL, FAIL_USER_STOP, FAIL_USER_REMOVE or UNKOWN. Owners in other states
     * get nothing. A canStart status also ends the task below.
     */
    private void dispatchToListeners(DownloadTask t) {
        Set<DownloadCallback> listeners = listenersByUrl.get(t.url);
        if (listeners != null) {
            synchronized (listeners) {
                for (DownloadCallback l : listeners) {
                    if (l.getLifecycleOwner() == null) {
                        l.onStateChanged(t);
                    } else {
                        if (l.getLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            l.onStateChanged(t);
                        } else if (l.getLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                            if (t.status.canStart()) {       // 已经结束的状态，也要发送通知
                                l.onStateChanged(t);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("DownloadManager", "listeners is null,url=" + t.url);
        }

        if (t.status.canStart()) {       // 已经结束的状态
            removeTask(t.url);
        }
    }

    /**
     * The removed worker can be null, as when stop is called for a URL that has callbacks but no
     * worker; global listeners are told either way.
     */
    private void removeTask(String url) {
        clearListeners(url);
        DownloadWorker task = tasksByUrl.remove(url);

        synchronized (globalListeners) {
            for (TaskResultListener l : globalListeners) {
                l.onTaskAddedOrRemoved(task,url,false);
            }
        }

        if (tasksByUrl.size() == 0) {         //没有任务了，线程池可关闭
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    private void clearListeners(String url) {
        synchronized (listenersByUrl) {
            Set<DownloadCallback> listeners = listenersByUrl.remove(url);
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    // 复制一份任务状态，在主线程分发给监听者
    private void postUpdate(DownloadTask t) {
        // The snapshot lets the worker keep changing its own task while the main thread
        // dispatches; it goes back to the pool once dispatch returns.
        PooledTaskInfo info = PooledTaskInfo.obtain(t);
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchToListeners(info);

                PooledTaskInfo.recycle(info);
            }
        });
    }

    /**
     * Throws DownloadRuntimeException when showNotification or autoInstall is set without a
     * fileProvider. Starting a URL that already has a worker only adds callbacks; no second worker
     * is made.
     */
    public void start(DownloadRequest request, DownloadCallback callback) {
        if(executor == null){
            executor = Executors.newSingleThreadExecutor();
        }
        if (request.showNotification) {
            check(request.fileProvider != null, "showNotifycation 为true，未设置 fileProvider");
            addListener(request.url, new NotifycationUpdater(appContext.getApplicationContext(), request.url, request.fileProvider));
        }

        if (request.autoInstall) {
            check(request.fileProvider != null, "autoInstall 为true，未设置 fileProvider");
            addListener(request.url, new AutoInstallCallback(appContext, request.url, request.fileProvider));
        }

        addListener(request.url, callback);

        DownloadWorker old = this.tasksByUrl.get(request.url);

        if (old == null) {
            DownloadWorker task = new DownloadWorker(this.appContext, request, new ProgressThrottle());
            this.tasksByUrl.put(request.url, task);
            this.executor.execute(task);

            synchronized (this.globalListeners) {
                for (TaskResultListener l : this.globalListeners) {
                    l.onTaskAddedOrRemoved(task, request.url, true);
                }
            }
        }
    }

    public void addGlobalListener(TaskResultListener l) {
        synchronized (this.globalListeners) {
            this.globalListeners.add(l);
        }
    }

    /**
     * Null is ignored; the owner is observed only when the callback was not already in the set by
     * equals.
     */
    public void addListener(String url, DownloadCallback l) {
        if (l == null) {
            return;
        }

        Set<DownloadCallback> listeners = this.listenersByUrl.get(url);
        if (listeners == null) {
            listeners = new HashSet<>();
            this.listenersByUrl.put(url, listeners);
        }

        synchronized (listeners) {
            if (listeners.add(l)) {
                if (l.getLifecycleOwner() != null) {
                    l.getLifecycleOwner().getLifecycle().addObserver(this);
                }
            }
        }
    }

    /**
     * With no worker, no final status will be posted to clear the URL, so it is cleared here.
     */
    public void stop(String url) {
        DownloadWorker t = this.tasksByUrl.get(url);

        if (t != null) {
            t.remove();
        } else {
            removeTask(url);
        }
    }

    public void pause(String url) {
        DownloadWorker t = this.tasksByUrl.get(url);

        if (t != null) {
            t.pause();
        }
    }

    public void removeListenersOf(LifecycleOwner owner) {
        synchronized (this.listenersByUrl) {
            Collection<Set<DownloadCallback>> listenersList = listenersByUrl.values();

            for (Set<DownloadCallback> listeners : listenersList) {
                // Matches are removed after the loop, because removing from a HashSet while
                // iterating it throws ConcurrentModificationException.
                Set<DownloadCallback> todos = new HashSet<>();

                for (DownloadCallback l : listeners) {
                    if (l.getLifecycleOwner() == owner) {
                        todos.add(l);
                    }
                }

                listeners.removeAll(todos);
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.removeListenersOf(source);
            source.getLifecycle().removeObserver(this);
        }
    }

    public void removeGlobalListener(TaskResultListener callback) {
        synchronized (this.globalListeners) {
            this.globalListeners.remove(callback);
        }
    }

    public void removeListener(String url, DownloadCallback callback) {
        synchronized (this.listenersByUrl) {
            Set<DownloadCallback> listeners = listenersByUrl.get(url);

            if (listeners == null) {
                return;
            }

            if (listeners != null) {
                listeners.remove(callback);
            }
        }
    }

    /**
     * Limits how often progress reaches the main thread; forcePost bypasses the limit, and reset
     * makes the next onProgress act as a first call.
     */
    public class ProgressThrottle{
        long lastBytes = 0;
        int skippedCount = 0;
        long minStep = 0;

        /**
         * The first call sets the step to 1% of the total, capped at 307200 bytes, and posts. For
         * example, 10485760 gives 104857, and 104857600 gives 307200. An unknown total leaves the
         * step at 0, so every call posts. Later, the next 100 calls return, and the 101st posts
         * only if more than the step has arrived since the last post.
         */
        public void onProgress(DownloadTask t){
            if(minStep == 0){
                if(t.rangeInfo.totalSize >0){
                    minStep = t.rangeInfo.totalSize/100;
                }
                minStep = Math.min(minStep,300*1024);

                lastBytes = t.rangeInfo.currentSize;  // 第一次推送进度
                postUpdate(t);
            }else{
                if(skippedCount++ < 100){
                    return;
                }

                skippedCount = 0;

                if(t.rangeInfo.currentSize - lastBytes > minStep){
                    lastBytes = t.rangeInfo.currentSize;
                    postUpdate(t);
                }
            }
        }

        public void forcePost(DownloadTask t){
            postUpdate(t);
        }

        public void reset(){
            minStep = 0;
            lastBytes = 0;
            skippedCount = 0;
        }
    }

}
