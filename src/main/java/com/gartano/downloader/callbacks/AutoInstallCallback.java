/*
 * Installs the downloaded APK once the task whose URL matches the one given at construction
 * completes. It uses FilePaths and the supplied FileProvider authority. Equality and hash depend
 * only on that URL, so a set of callbacks keeps one installer per URL.
 */
package com.gartano.downloader.callbacks;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.task.DownloadTask;
import com.gartano.downloader.utils.FilePaths;

/**
 * 下载完成后自动安装
 */
public class AutoInstallCallback implements DownloadCallback {
    Context appContext;
    String fileProviderAuthority;
    String downloadUrl;
    public AutoInstallCallback(Context context, String url, String fileProviderAuthority) {
        // Keeps the application context instead of the caller's, so a passed-in activity is not
        // held for the whole download.
        this.appContext = context.getApplicationContext();
        this.fileProviderAuthority = fileProviderAuthority;
        this.downloadUrl = url;
    }

    @Override
    public void onStateChanged(DownloadTask info) {
        if (info.status.isCompleted()) {
            // Completion events for tasks with other URLs are ignored; only the matching download
            // triggers an install.
            if(!info.url.equals(downloadUrl)){
                return;
            }
            FilePaths.installApk(appContext, info.downloadFile, fileProviderAuthority);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(!(obj instanceof AutoInstallCallback)){
            return false;
        }
        AutoInstallCallback another = (AutoInstallCallback) obj;
        return downloadUrl.equals(another.downloadUrl);
    }

    @Override
    public int hashCode() {
        // The class-name suffix keeps this hash apart from other callback types keyed by the same
        // URL.
        String key = downloadUrl+ "AutoInstallCallback";
        return key.hashCode();
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return null;
    }
}
