/*
 * Shows an available app update with its version and notes taken from an UpdateBean.DataBean, and
 * downloads the package when confirmed. Confirm hands the URL to DownloadManager with this dialog
 * as the DownloadCallback. onStateChanged then turns each reported byte count into a percentage on
 * the progress bar. The cancel image detaches this listener and closes the dialog; in forced mode
 * it also calls UpdateCancelCallback, and the back key is ignored.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.task.DownloadRequest;
import com.gartano.downloader.task.DownloadTask;
import com.gartano.downloader.task.RangeInfo;
import com.brivaza.gifmaker.bean.UpdateBean;
import com.zixuan.gifmaker.R;

public class UpdateDialog extends com.tourye.library.base.BaseDialog implements View.OnClickListener, DownloadCallback {
    /**
     * When true, back presses are swallowed and cancelling notifies the callback; it is set
     * through setForceUpdate.
     */
    private boolean forceUpdate;

    private TextView confirmButton, versionText;
    private TextView contentText;

    private ImageView cancelImage;

    private UpdateCancelCallback callback;

    private ProgressBar progressBar;

    private UpdateBean.DataBean updateData;


    public UpdateDialog(@NonNull Context context, UpdateBean.DataBean updateData) {
        super(context);
        this.updateData = updateData;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }


    @Override
    protected void initData() {
        // the views exist only once BaseDialog.onCreate has run initView
        contentText.setText(updateData.getUpdateContent());
        versionText.setText("v" + this.updateData.getVersionName());
    }


    @Override
    protected void initView() {
        confirmButton = findViewById(R.id.bt_dialog_update_confirm);
        versionText = findViewById(R.id.tv_dialog_update_version);
        progressBar = findViewById(R.id.progress_dialog_update);
        contentText = findViewById(R.id.tv_dialog_update_msg);
        cancelImage = findViewById(R.id.img_dialog_update_cancel);

        cancelImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public boolean isCancelableOutside() {
        return false;
    }

    /**
     * This only turns outside-touch cancelling off; passing false does not turn it back on.
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        if (this.forceUpdate) {
            setCanceledOnTouchOutside(false);
        }
    }

    public interface UpdateCancelCallback {
        void onCancel();
    }

    public void setCallback(UpdateCancelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        if (forceUpdate) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_dialog_update_confirm:
                progressBar.setVisibility(View.VISIBLE);
                // An empty or null URL stops the click here with an error toast, and no download
                // is started.
                if (TextUtils.isEmpty(updateData.getDownloadUrl())) {
                    Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The second argument is a FileProvider authority string for the downloaded file.
                // autoInstall and showNotification are request flags that the downloader reads.
                DownloadRequest request = new DownloadRequest(updateData.getDownloadUrl(), "com.zixuan.gifmaker.fileprovider");
                request.autoInstall = true;
                request.showNotification = true;
                DownloadManager.getInstance(getContext()).start(request, this);

                break;
            case R.id.img_dialog_update_cancel:
                // Only the listener registered for this URL and this dialog is removed.
                DownloadManager.getInstance(getContext()).removeListener(updateData.getDownloadUrl(), this);

                // In forced mode the callback must have been set, since onCancel is called right
                // after dismissing without a null check.
                if (forceUpdate) {
                    dismiss();
                    callback.onCancel();
                } else {
                    dismiss();
                }

                break;
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return null;
    }

    @Override
    public void onStateChanged(DownloadTask task) {

        if (task == null) {
            return;
        }

        Log.d("UpdateDialog", String.valueOf(task.message));
        Log.d("UpdateDialog", task.toString());

        RangeInfo rangeInfo = task.rangeInfo;
        long currentSize = rangeInfo.currentSize;
        long totalSize = rangeInfo.totalSize;
        // An unknown or zero total size skips the update, which also keeps the division below from
        // using zero.
        if (totalSize <= 0) {
            return;
        }

        // For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100, which the cast turns into
        // 25.
        int progress = (int) (currentSize * 1.0f / totalSize * 100);
        progressBar.setProgress(progress);

    }
}
