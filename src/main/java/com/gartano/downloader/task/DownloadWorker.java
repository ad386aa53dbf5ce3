/*
 * Runs one HTTP download on the thread that executes it, reporting status through taskInfo and the
 * throttle callback. run() first rules out a missing INTERNET permission, no active network, an
 * existing cached file and a non-http URL, each ending the task at once. It then repeats
 * runDownload() while the status is FAIL_WAIT_TRY and retries remain. Each attempt connects,
 * resuming with a Range header when saved progress checks out, copies chunks into the partial file
 * and renames it on success. pause() and remove() only set flags, which are checked between chunks
 * and during the retry wait.
 */
package com.gartano.downloader.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.exception.TaskPausedException;
import com.gartano.downloader.exception.TaskRemovedException;
import app.net.ServerSetting;
import util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker implements Runnable{
    String url;
    DownloadTask taskInfo = null;
    DownloadManager.ProgressThrottle callback;
    boolean cacheable;
    boolean supportsResume;
    Context context;
    /**
     * Set by pause() and remove(). They take effect only where checkInterrupted() is called.
     */
    boolean paused = false;
    boolean removed = false;
    /**
     * Cleared by waitForRetry() once retryCount reaches maxRetries, and by each precondition
     * failure in run(). With 5, a task makes at most 6 attempts.
     */
    boolean retryable  = true;
    int maxRetries = 5;
    int retryCount = 0;

    public DownloadWorker(Context context, DownloadRequest request, DownloadManager.ProgressThrottle callback){
        this.cacheable = request.cacheable;
        this.supportsResume = request.resumable;
        this.url = request.url;
        this.callback = callback;
        this.context = context;
        taskInfo = new DownloadTask(context, url);
    }

    /**
     * Only a cacheable request may reuse a final file already on disk. run() checks the network
     * first, so without a connection an existing file is still reported as FAIL.
     */
    private boolean isDownloaded() {
        if (!cacheable) {
            return false;
        }
        if (taskInfo.downloadFile.exists()) {
            return true;
        }
        return false;
    }
    private boolean hasInternetPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
         == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Removal is tested before pause, so with both flags set the task counts as removed and its
     * files are deleted.
     */
    private void checkInterrupted() throws TaskRemovedException, TaskPausedException {
        if (removed) {
            throw new TaskRemovedException();
        }
        if (paused) {
            throw new TaskPausedException();
        }
    }

    private void runDownload() {
        DownloadWriter writer = null;
        boolean success = false;
        boolean needDeleteFiles = false;
        try {
            // A retry first waits five seconds in waitForRetry(); a first attempt is marked
            // DOWNLOADING instead.
            if (taskInfo.status == DownloadStatus.FAIL_WAIT_TRY ) {
                taskInfo.setMessage("正在重试中...");
                waitForRetry();
            } else {
                taskInfo.setStatus(DownloadStatus.DOWNLOADING).setMessage("开始下载");
            }
            writer = connect();

            if (writer != null) {
                // Progress is posted before and after each chunk. The flags are checked once per
                // chunk, so a pause or removal lands between chunks. transferChunk() returning -1
                // ends the loop as success.
                do {
                    callback.onProgress(taskInfo);
                    checkInterrupted();
                    success = writer.transferChunk() != -1;
                    taskInfo.rangeInfo.copyFrom(writer.progress);

                    taskInfo.setMessage("正在下载");
                    callback.onProgress(taskInfo);

                } while (success);

                needDeleteFiles = true;
                taskInfo.setStatus(DownloadStatus.DOWNLOADED).setMessage("下载成功");
            } else {
                // connect() 失败时已设置状态，不回调也不删除文件
                return;
            }

        } catch (TaskRemovedException e) {
            needDeleteFiles = true;
            taskInfo.setStatus(DownloadStatus.FAIL_USER_REMOVE).setMessage("用户手动移除下载任务");
            e.printStackTrace();
        } catch (TaskPausedException e) {
            // Pausing keeps the partial and range files, because needDeleteFiles stays false, so a
            // later run can resume. Removal deletes them.
            taskInfo.setStatus(DownloadStatus.FAIL_USER_STOP).setMessage("用户手动暂停下载任务");
            e.printStackTrace();
        }  catch (IOException e) {
            // I/O errors, thread interruption, SecurityException and any other exception all
            // become FAIL_WAIT_TRY, the status run() loops on.
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("下载异常");
            e.printStackTrace();
        }catch (InterruptedException e) {
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("下载任务被中断");
            e.printStackTrace();
        }catch (SecurityException e) {
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("没有权限");
            e.printStackTrace();
        } catch (Exception e) {
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("下载失败");
            e.printStackTrace();
        } finally {
            // Also runs on the early return when connect() gave null, and closes the writer before
            // the partial file is renamed.
            IoUtils.closeQuietly(writer);
        }
        if(taskInfo.status == DownloadStatus.DOWNLOADED){
            File destFile = taskInfo.downloadFile;
            File tempFile = taskInfo.partialFile;
            // If the rename fails, the status drops to FAIL_WAIT_TRY; needDeleteFiles is still
            // true, so deleteFiles() runs as well.
            if(!tempFile.renameTo(destFile)){
                taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("文件改名失败:原文件="+tempFile+", 目标文件:"+destFile);
            }
        }

        if (needDeleteFiles) {
            taskInfo.deleteFiles();
        }
        Log.e("DownloadTask", "download end="+taskInfo);
        callback.forcePost(taskInfo);
    }

    private Uri parseUrl() {
        Uri parsed = Uri.parse(url);
        // The scheme only has to contain "http", so http and https pass, while ftp gives null.
        if (parsed == null || parsed.getScheme() == null || !parsed.getScheme().contains("http")) {
            return null;
        }
        return parsed;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    private DownloadWriter connect() throws TaskRemovedException, TaskPausedException, IOException {
        checkInterrupted();

        File tempFile = taskInfo.partialFile;
        File rangeFile = taskInfo.rangeFile;

        RangeInfo rangeInfo = loadProgress(tempFile, rangeFile);

        URL url = new URL(ServerSetting.rewrite(this.url));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(true);
        // With 4096 bytes saved, the header asks for bytes=4096-. Otherwise progress and files are
        // cleared, and the download starts at zero.
        if (rangeInfo.isValid()) {
            conn.setRequestProperty("Range", "bytes=" + rangeInfo.currentSize + "-");
        } else {
            // invalid range found
            rangeInfo.reset();
            taskInfo.deleteFiles();
        }
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(50000);
        conn.connect();
        int respCode = conn.getResponseCode();
        // Any code above 300 fails without touching saved files; 200 and 206 continue.
        if (respCode > 300) {
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("状态码错误,code="+respCode);
            return null;
        }
        String respContentRange = conn.getHeaderField("Content-Range");
        if(respCode == HttpURLConnection.HTTP_PARTIAL && null != respContentRange){
            // 断点续传
            RangeInfo newRangeInfo = RangeInfo.parseContentRange(respContentRange);
            if(!newRangeInfo.isValid() || newRangeInfo.totalSize != rangeInfo.totalSize || newRangeInfo.currentSize > rangeInfo.currentSize){
                // 无效的RangeInfo ；
                // total大小如果不一致，代表服务器中文件改变了
                // current 大于本地大小代表有问题
                taskInfo.deleteFiles();
                taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("响应头错误，断点续传失败："+respContentRange + ",本地文件大小："+rangeInfo);
                return null;
            } else {
                rangeInfo.currentSize =   newRangeInfo.currentSize;
            }
        } else{
            // A plain response restarts at zero, with Content-Length as the total; an unknown
            // length (-1) is stored as 0.
            int length = conn.getContentLength();
            if (length == -1) {
                length = 0;
            }
            rangeInfo.totalSize = length;
            rangeInfo.currentSize = 0;
        }
        taskInfo.rangeInfo.copyFrom(rangeInfo);
        try {
            InputStream is = conn.getInputStream();
            // The writer's progress is tied to rangeFile, the same file loadProgress() reads on
            // the next attempt.
            PersistentRangeInfo persistentRangeInfo = new PersistentRangeInfo(rangeFile);
            persistentRangeInfo.copyFrom(rangeInfo);
            return new DownloadWriter(is, tempFile, persistentRangeInfo);
        } catch (IOException e) {
            e.printStackTrace();
            taskInfo.setStatus(DownloadStatus.FAIL_WAIT_TRY).setMessage("连接失败或者文件创建失败："+e.getMessage());
            return null;
        }
    }

    private RangeInfo loadProgress( File tempFile, File rangeFile) {
        if (!supportsResume) {
            return new RangeInfo();
        }
        if (!tempFile.exists() || !rangeFile.exists()) {
            return new RangeInfo();
        }
        RangeInfo rangeInfo = RangeInfo.readFromFile(rangeFile);
        // The saved totalSize must equal the partial file's current length. For example, a total
        // of 1,048,576 with a file of that length is kept; any other length resets progress to
        // zero.
        if (rangeInfo.totalSize != tempFile.length()) {
            rangeInfo.reset();
        }
        return rangeInfo;
    }

    public void remove() {
        removed = true;
    }

    public void waitForRetry() throws TaskRemovedException, TaskPausedException, InterruptedException {
        retryCount++;
        // retryCount counts waits, not attempts. The fifth wait sets retryable false, but the
        // attempt after it still runs.
        retryable = retryCount < maxRetries;
        int retryDelayInHalfSeconds = 10;
        // Ten half-second sleeps make five seconds, with the flags checked before each, so a pause
        // or removal during the wait is seen within half a second.
        for (int i = retryDelayInHalfSeconds; i > 0; i--) {
            checkInterrupted();
            Thread.sleep(500);
        }
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void run() {
        // Each precondition failure posts FAIL and clears retryable, so the task ends without a
        // retry.
        if (!hasInternetPermission()) {
            taskInfo.setStatus(DownloadStatus.FAIL).setMessage("下载失败，没有网络请求权限");
            callback.forcePost(taskInfo);
            retryable = false;
            return;
        }
        if (!isNetworkAvailable(context)) {
            taskInfo.setStatus(DownloadStatus.FAIL).setMessage("下载失败，没有网络，稍后重试");
            callback.forcePost(taskInfo);
            retryable = false;
            return;
        }
        if (isDownloaded()) {
            taskInfo.setStatus(DownloadStatus.DOWNLOADED_OLDFILE).setMessage("旧apk包已存在");
            callback.forcePost(taskInfo);
            retryable = false;
            return;
        }
        if (parseUrl() == null) {
            taskInfo.setStatus(DownloadStatus.FAIL).setMessage("下载地址错误, 地址="+url);
            callback.forcePost(taskInfo);
            retryable = false;
            return;
        }
        do {
            callback.reset();
            // Only a fresh task moves from PREPARE to DOWNLOADING. After a failure the status
            // stays FAIL_WAIT_TRY, which makes runDownload() wait before reconnecting.
            if (taskInfo.status == DownloadStatus.PREPARE) {
                taskInfo.setStatus(DownloadStatus.DOWNLOADING).setMessage("准备下载中");
            }
            runDownload();
            if (taskInfo.status.isCompleted()) {
                return;
            }

        } while (taskInfo.status == DownloadStatus.FAIL_WAIT_TRY && retryable);

        // Reached when retries run out, or when an attempt ended in a status other than
        // FAIL_WAIT_TRY that isCompleted() does not cover. Unless isFailed() already holds, the
        // status becomes FAIL and is posted again.
        if (!taskInfo.status.isFailed()) {
            taskInfo.setStatus(DownloadStatus.FAIL);
            callback.forcePost(taskInfo);
        }
    }
}
