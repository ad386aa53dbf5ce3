/*
 * Shares image files with other apps through ACTION_SEND. Each per-app method first scans
 * installed packages for its target, then hands the path, package and activity to shareImageToApp.
 * That method checks the file, builds a FileProvider content URI, targets the intent and opens a
 * chooser; shareImage passes no target, so any app may receive the image. getImageUri is a
 * separate helper that finds or inserts a media-store row for a path.
 */
package com.brivaza.gifmaker.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tourye.library.base.AppGlobals;

import java.io.File;
import java.util.List;

public class ShareUtils {

    /**
     * Installs a VM policy built from an empty builder, replacing any earlier StrictMode VM
     * policy, so file URIs handed to other apps are not flagged by it.
     */
    @SuppressLint("NewApi")
    private static void allowFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Returns the content URI of the media-store image whose DATA column equals path; with no
     * match it inserts a row holding just that path and returns the insert result, which can be
     * null.
     */
    public static Uri getImageUri(Context context, String path) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // Closed on both hit and miss, before any insert.
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Linear scan for an exact, case-sensitive match; a null list gives false, and packageName
     * must be non-null because equals is called on it.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void shareImage(Context context, String path) {
        shareImageToApp(context, path, null, null);
    }

    private static void shareImageToApp(Context context, String path, String packageName, String activityName) {
        // A null path stops before any policy change or intent is built.
        if (path == null) {
            Toast.makeText(context, "找不到您要分享的图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        allowFileUriExposure();
        if (path != null) {
            try {
                File file = new File(path);
                // A missing file toasts and returns; other failures below, such as a path outside
                // the FileProvider's configured roots, land in the catch.
                if (!file.exists()) {
                    Toast.makeText(context, "图片不存在，请检查后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A content URI of the app's FileProvider: the media store refuses rows by file path.
                Uri imageUri = FileProvider.getUriForFile(context, AppGlobals.authority, file);
                Intent share_intent = new Intent();
                // Both names are needed to target an app; Weibo gets only its package so the
                // system picks its activity, while others get the named activity as an explicit
                // component.
                if (packageName != null && activityName != null) {
                    if (packageName.equals("com.sina.weibo")) {
                        share_intent.setPackage(packageName);
                    } else {
                        ComponentName component_name = new ComponentName(packageName, activityName);
                        share_intent.setComponent(component_name);
                    }
                }
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                // READ_URI_PERMISSION lets the receiver open the content URI; NEW_TASK lets a
                // non-activity context start it.
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);//添加分享内容

                share_intent.setType("image/*");
                // Even with a package or component set, the intent still goes through a chooser.
                context.startActivity(Intent.createChooser(share_intent, "分享"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "分享失败，未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each per-app method follows this pattern: an install check with a toast on failure, then a
     * fixed package and activity.
     */
    public static void shareImageToQQ(Context context, String path) {
        if ((!isAppInstalled(context, "com.tencent.mobileqq"))) {
            Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImageToApp(context, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareImageToQZone(Context context, String path) {
        if ((!isAppInstalled(context, "com.qzone"))) {
            Toast.makeText(context, "您还没有安装QQ空间", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImageToApp(context, path, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    public static void shareImageToWeChat(Context context, String path) {
        if ((!isAppInstalled(context, "com.tencent.mm"))) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImageToApp(context, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void shareImageToWeChatTimeline(Context context, String path) {
        if ((!isAppInstalled(context, "com.tencent.mm"))) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same package as chat sharing; only the activity differs, selecting the timeline screen.
        shareImageToApp(context, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareImageToWeibo(Context context, String path) {
        if ((!isAppInstalled(context, "com.sina.weibo"))) {
            Toast.makeText(context, "您还没有安装新浪微博", Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity name is passed but not used for Weibo, since shareImageToApp sets only the
        // package for it.
        shareImageToApp(context, path, "com.sina.weibo", "com.sina.weibo.EditActivity");
    }

}
