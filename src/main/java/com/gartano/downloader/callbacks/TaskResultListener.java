package com.gartano.downloader.callbacks;

import com.gartano.downloader.task.DownloadWorker;

public interface TaskResultListener {
    void onFinished(DownloadWorker task, String key, boolean success);
}
