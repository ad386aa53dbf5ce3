/*
 * Shows a full-width confirmation pinned to the bottom, with OK and cancel buttons. OK calls the
 * ConfirmCallback if one is set but leaves the dialog open, and cancel dismisses it. The callback
 * comes through setConfirmCallback, and closing the dialog after OK is up to that callback.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class DownloadConfirmDialog extends BaseDialog {

    private TextView okButton;
    private TextView cancelButton;
    private ConfirmCallback confirmCallback;

    public DownloadConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_confirm;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        okButton = findViewById(R.id.tv_download_confirm_ok);
        cancelButton = findViewById(R.id.tv_download_confirm_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss follows, so each tap on OK calls the callback again while the dialog
                // stays open.
                if (confirmCallback != null) {
                    confirmCallback.call();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected boolean isShowAtBottom() {
        return true;
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public interface ConfirmCallback {

        /**
         * 回调
         */
        void call();

    }

}
