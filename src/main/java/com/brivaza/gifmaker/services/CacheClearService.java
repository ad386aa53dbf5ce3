/*
 * A foreground service that empties a cache folder under the app's external files directory, then
 * stops itself. Each start shows a notification, runs the deletion on a worker thread, and posts a
 * message to a main-looper handler whose only job is to call stopSelf.
 */
package com.brivaza.gifmaker.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheClearService extends Service {
    private static final String TAG = "CacheClearService";

    /**
     * Every message it receives stops the service, and stopSelf runs on the main thread rather
     * than on the worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper() ) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
             CacheClearService.this.stopSelf();
        }
    };


    /**
     * Deletes children before their folder, because File.delete does not remove a directory that
     * still has entries.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if(file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        for (File item : files) {
             deleteRecursively(item);
        }
        file.delete();
    }

    /**
     * Removes everything inside the cache folder but keeps the folder itself. If the path is
     * missing or is a plain file, it does nothing.
     */
    protected void clearCache() {

        String cachePath = getExternalFilesDir("").getAbsolutePath() + "/cache/";
        File cacheFile = new File(cachePath);

        if(!cacheFile.exists()) {
            return;
        }
        if(cacheFile.isFile()) {
            return;
        }

        File[] files = cacheFile.listFiles();
        for (File item : files) {

            this.deleteRecursively(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        this.stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one again with the same id and values has no
        // effect, so this is repeated on every start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("clear_cache", "清理缓存",  NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this.getBaseContext(), "clear_cache")
                .setContentText("清理图片制作过程中产生的缓存")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // Runs the service in the foreground, with this notification shown, while the deletion is
        // in progress.
        this.startForeground(10001, notification);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CacheClearService.this.clearCache();
                // The handler ignores the message code; any message stops the service.
                CacheClearService.this.handler.sendEmptyMessage(110);
            }
        };

        // Deletion runs off the main thread, and each start command creates its own executor,
        // which ends its thread once the deletion is done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(runnable);
        executorService.shutdown();

        // Returns the restart mode that the base Service uses by default.
        return super.onStartCommand(intent, flags, startId);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }
}
