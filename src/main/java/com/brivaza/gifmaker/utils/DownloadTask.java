/*
 * An AsyncTask: onPreExecute shows a start toast, doInBackground streams the HTTP response into
 * the file, and onPostExecute toasts the outcome and calls the callback if one is set. Any failure
 * yields false and deletes the file at path. Set the callback before execute so the result is not
 * missed.
 */
package com.brivaza.gifmaker.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.IoUtils;

/**
 * Downloads url into the file at path and reports the result (with the url as id and the path)
 * on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    private final String path;
    private final Activity activity;
    /**
     * May stay null; then only the toasts report the result.
     */
    private DownloadCallback callback;

    public DownloadTask(String url, String path, Activity activity) {
        this.url = url;
        this.path = path;
        this.activity = activity;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream is = connection.getInputStream();
            File file = new File(path);
            // Creates missing folders; a path with no parent makes getParentFile null, and that
            // exception ends in the catch below.
            file.getParentFile().mkdirs();
            boolean ok = IoUtils.copyStream(is, new FileOutputStream(file), true);
            // A failed copy deletes the file so no partial download stays at path.
            if (!ok) {
                file.delete();
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an HTTP error status thrown by getInputStream, also removes
            // whatever was written.
            new File(path).delete();
            return false;
        } finally {
            // Runs on every path, success or failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Toast.makeText(activity, result ? "下载完成" : "下载出错", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            // The url is passed as the id, letting one callback tell several downloads apart.
            callback.onDownloadComplete(result, url, path);
        }
    }

    public interface DownloadCallback {
        void onDownloadComplete(Boolean result, String id, String filePath);
    }
}
