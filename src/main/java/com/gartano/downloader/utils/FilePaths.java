/*
 * Maps a download URL to three files in one download folder: the finished file, the data in
 * progress, and a record of total and downloaded size, so a URL always finds its own files again.
 * installApk hands a finished file to the system installer.
 */
package com.gartano.downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 下载文件的位置：每个 url 对应一个目标文件、一个下载中的数据文件和一个进度文件
 */
public class FilePaths {

    /**
     * Falls back to internal storage when no external folder is available; mkdirs makes sure the
     * folder exists before any file in it is used.
     */
    private static File dir(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir;
    }

    private static String name(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Puts the hex hash of the whole URL in front of the last path segment; a URL without a
        // path segment is named hash plus .apk instead.
        return Integer.toHexString(url.hashCode()) + (name == null ? ".apk" : "_" + name);
    }

    /** 下载完成的文件 */
    public static File downloadFile(Context context, String url) {
        return new File(dir(context), name(url));
    }

    /** 下载中的数据 */
    public static File partialFile(Context context, String url) {
        return new File(dir(context), name(url) + ".tmp");
    }

    /** 进度记录（总大小、已下载大小） */
    public static File rangeFile(Context context, String url) {
        return new File(dir(context), name(url) + ".range");
    }

    /** 打开系统安装界面，成功启动时返回 true */
    public static boolean installApk(Context context, File file, String authority) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // From Android N the installer reads the file through the FileProvider under the given
            // authority, with read access granted; any exception on the way returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
