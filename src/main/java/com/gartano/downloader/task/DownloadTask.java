/*
 * Plain data for one download: status, message, URL, the three files derived from the URL through
 * FilePaths, and a RangeInfo with the byte counts. copyFrom and the protected copy constructor let
 * a subclass take a snapshot of another task.
 */
package com.gartano.downloader.task;

import android.content.Context;

import com.gartano.downloader.utils.FilePaths;

import java.io.File;

/**
 * 下载任务描述，只持有数据，不执行任何任务
 */
public class DownloadTask {
    public DownloadStatus status = DownloadStatus.PREPARE;
    public String message = "";
    public String url = null;

    // 下载文件路徑
    public File downloadFile = null;
    public File partialFile = null;
    public File rangeFile = null;

    public final RangeInfo rangeInfo = new RangeInfo();

    public DownloadTask(Context context, String url) {
        this.url = url;

        this.downloadFile = FilePaths.downloadFile(context,url);
        this.partialFile = FilePaths.partialFile(context,url);
        this.rangeFile = FilePaths.rangeFile(context,url);
    }

    /**
     * The files are shared by reference, but the final rangeInfo gets copied values, so later size
     * changes on the source do not show in the copy.
     */
    public void copyFrom(DownloadTask t){
        this.status = t.status;
        this.message = t.message;
        this.url = t.url;
        this.downloadFile = t.downloadFile;
        this.partialFile = t.partialFile;
        this.rangeFile = t.rangeFile;
        this.rangeInfo.copyFrom(t.rangeInfo);
    }

    /**
     * Only the range and partial files are removed and downloadFile is kept; failed deletions are
     * ignored.
     */
    public void deleteFiles() {
        this.rangeFile.delete();
        this.partialFile.delete();
    }

    public DownloadTask setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Setters return this so that status and message can be chained.
     */
    public DownloadTask setStatus(DownloadStatus status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        return "{" +
                "staus=" + status +
                ", url='" + url + '\'' +
                ", data=" + rangeInfo +
                ", messge='" + message + '\'' +
                '}';
    }

    /**
     * 手动复制
     */
    protected DownloadTask(DownloadTask o){
        // Field initializers have already run, so rangeInfo exists before copyFrom fills it.
        copyFrom(o);
    }

}
