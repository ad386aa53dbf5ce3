/*
 * Shows one system notification per download URL, with the URL's hash as its id. While running it
 * shows progress and pauses on tap, on failure it says paused or failed, and on completion it
 * installs on tap. The constructor creates the channel and a single builder, which every update
 * mutates and rebuilds. Fields set in an earlier state, such as the content intent or progress,
 * persist into later states unless overwritten. Taps arrive as broadcasts at the nested
 * NotifyBroadcast receiver, which pauses through DownloadManager or installs the APK and clears
 * the notification.
 */
package com.gartano.downloader.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.R;
import com.gartano.downloader.task.DownloadStatus;
import com.gartano.downloader.task.DownloadTask;
import com.gartano.downloader.utils.FilePaths;

import java.io.File;

public class NotifycationUpdater implements DownloadCallback {
    Context appContext;
    String fileProviderAuthority;
    private NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;
    private static final String CHANNEL_ID = "download";
    private String taskKey;

    public NotifycationUpdater(Context context, String key,String fileProviderAuthority){
        this.appContext = context.getApplicationContext();
        this.fileProviderAuthority = fileProviderAuthority;
        this.notificationManager = NotificationManagerCompat.from(context);
        this.taskKey = key;
        // On Android O and later the channel must exist before any notification is posted; on
        // older versions this does nothing.
        createChannel();
        initBuilder();
    }

    private PendingIntent createCancelIntent(String url) {
        Intent intent = new Intent(appContext, NotifyBroadcast.class);
        intent.setAction(NotifyBroadcast.actionCancelled);
        intent.putExtra(NotifyBroadcast.extraUrl, url);
        // The URL hash as request code keeps different downloads' intents apart. The install
        // intent reuses the same code but stays distinct because its action differs.
        return PendingIntent.getBroadcast(appContext, url.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void createChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "download",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("下载通知");
            // On O and later the channel, not the builder, decides sound, so clearing it here
            // keeps progress updates silent.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initBuilder() {
        builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setOnlyAlertOnce(true);
    }

    private void updateNotification(DownloadTask info) {
        if(info.status.isCompleted()) {
            // 下载完成
            builder.setContentTitle("下载完成");
            builder.setContentText("下载完成，点击安装");
            builder.setContentIntent(createInstallIntent(info.url, info.downloadFile));
        }else if(info.status.isFailed()){
            builder.setContentTitle("下载安装包");
            // User-initiated stops or removals read as paused; every other failure reads as
            // failed.
            if(info.status == DownloadStatus.FAIL_USER_REMOVE || info.status == DownloadStatus.FAIL_USER_STOP){
                builder.setContentText("下载已暂停");
            }else{
                builder.setContentText("下载失败");
            }
            builder.setAutoCancel(true);
        } else {
            builder.setAutoCancel(true);
            // 下载中，点击通知可暂停
            builder.setContentTitle("正在下载安装包");
            builder.setContentText("下载中，点击暂停");
            builder.setContentIntent(createCancelIntent(info.url));
            // Sizes are cast to int for the bar. When current exceeds total, for example total 0
            // and current 500, the bar becomes indeterminate.
            builder.setProgress((int) info.rangeInfo.totalSize, (int) info.rangeInfo.currentSize, info.rangeInfo.currentSize > info.rangeInfo.totalSize);
        }
        // Reusing the URL hash as id makes each state change replace the same notification. It
        // also lets the receiver cancel it by recomputing the hash.
        notificationManager.notify(info.url.hashCode(), builder.build());
    }

    @Override
    public void onStateChanged(DownloadTask info) {
        // 只监听自己生成的任务
        if(!taskKey.equals(info.url)){
            return;
        }
        updateNotification(info);
    }

    /**
     * 处理通知点击：暂停下载或安装APK
     */
    public static class NotifyBroadcast extends BroadcastReceiver {
        static final String actionInstall = "notification_install";
        static final String actionCancelled = "notification_cancelled";
        static final String extraDestFile = "DEST_FILE";
        static final String extraUrl = "DOWNLOAD_URL";
        static final String extraFileProvider = "FILEPROVIDER";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String url = intent.getStringExtra(extraUrl);
            if(action.equals(actionCancelled)){
                // Sent by the running-state content intent; the URL extra identifies which
                // download to pause.
                DownloadManager.getInstance(context).pause(url);
            }else if (actionInstall.equals(action)) {
                boolean installed = FilePaths.installApk(context, new File(intent.getStringExtra(extraDestFile)), intent.getStringExtra(extraFileProvider));
                // The notification is removed only when installApk reports success, so a failed
                // attempt can be retried by tapping again.
                if (installed) {
                    NotificationManagerCompat compat = NotificationManagerCompat.from(context);
                    compat.cancel(url.hashCode());
                }
            }
        }
    }

    public PendingIntent createInstallIntent(String url, File dest) {
        Intent intent = new Intent(appContext, NotifyBroadcast.class);
        intent.setAction(NotifyBroadcast.actionInstall);
        intent.putExtra(NotifyBroadcast.extraUrl, url);
        intent.putExtra(NotifyBroadcast.extraDestFile, dest.getAbsolutePath());
        intent.putExtra(NotifyBroadcast.extraFileProvider, fileProviderAuthority);
        return PendingIntent.getBroadcast(appContext, url.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof NotifycationUpdater)) {
            return false;
        }
        //转换
        NotifycationUpdater another = ((NotifycationUpdater) obj);
        return  taskKey.equals(another.taskKey);
    }

    @Override
    public int hashCode() {
        // Appending the class name separates this hash from an AutoInstallCallback built for the
        // same URL.
        String key = taskKey+NotifycationUpdater.class.getSimpleName();
        return key.hashCode();
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return null;
    }
}
