package com.gartano.downloader.callbacks;

import com.gartano.downloader.task.DownloadTask2;

public interface TaskResultListener {
    void onFinished(DownloadTask2 task, String key, boolean success);
}
