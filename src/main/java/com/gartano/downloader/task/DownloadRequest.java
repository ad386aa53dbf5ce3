/*
 * Options for one download. fileProvider must be set when showNotification (on by default) or
 * autoInstall is true, or DownloadManager.start throws.
 */
package com.gartano.downloader.task;

/**
 * 下载请求
 */
public class DownloadRequest {
    public String url;
    public String fileProvider;
    public boolean resumable = true;         // 断点续传 默认为true
    public boolean cacheable = true;     // 默认为true
    public boolean autoInstall = false;  //默认false
    public boolean showNotification = true; // 默认为true

    public DownloadRequest(String url, String fileProvider) {
        this.fileProvider = fileProvider;
        this.url = url;
    }

    public DownloadRequest(String url) {
        this.url = url;
    }
}
