/*
 * Shows a zoomable full-screen view of the bitmap that SeperateActivity left in its static cache
 * under "seperate", and lets the user save it. A tap closes the screen. A long press opens a
 * confirm dialog whose callback writes the bitmap as a PNG and shows a toast when the write
 * succeeds. initData relies on initView having already assigned photoView.
 */
package com.brivaza.gifmaker.ui.activities;

import util.BitmapUtils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.dialogs.DownloadConfirmDialog;
import com.zixuan.gifmaker.R;

public class SeperateDetailActivity extends BaseActivity {

    private PhotoView photoView;

    @Override
    public void initData() {
        // Read once; the save callback below captures this same reference.
        Bitmap seperate = SeperateActivity.bitmapCache.get("seperate");
        // With nothing cached the view stays blank, but the long-press dialog still opens.
        if (seperate != null) {
            Glide.with(activity)
                    .load(seperate)
                    .into(photoView);
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DownloadConfirmDialog dialog = new DownloadConfirmDialog(activity);
                dialog.setConfirmCallback(new DownloadConfirmDialog.ConfirmCallback() {
                    @Override
                    public void call() {
                        // The name is the current time in milliseconds, so each save under
                        // DCIM/gifstudio gets a new file. Without a bitmap nothing is saved or shown.
                        String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .getAbsolutePath() + "/gifstudio/" + System.currentTimeMillis() + ".png";
                        if (seperate != null && BitmapUtils.saveBitmap(targetPath, seperate, Bitmap.CompressFormat.PNG, 100, false, true)) {
                            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the tap listener from initView does
                // not also fire and close the screen.
                return true;
            }
        });
    }

    @Override
    public void initView() {
        photoView = findViewById(R.id.photo_activity_seperate_detail);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the image acts as back.
                onBackPressed();
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_seperate_detail;
    }

}
