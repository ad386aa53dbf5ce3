/*
 * Reports a worker for a URL being added or removed, per the flag.
 */
package com.gartano.downloader.callbacks;

import com.gartano.downloader.task.DownloadWorker;

public interface TaskResultListener {
    void onTaskAddedOrRemoved(DownloadWorker task, String url, boolean added);
}
