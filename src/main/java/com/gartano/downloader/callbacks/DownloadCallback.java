/*
 * Receives download task state changes and reports the lifecycle owner it is bound to.
 */
package com.gartano.downloader.callbacks;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.task.DownloadTask;

public interface DownloadCallback {
    void onStateChanged(DownloadTask info);
    LifecycleOwner getLifecycleOwner();
}
