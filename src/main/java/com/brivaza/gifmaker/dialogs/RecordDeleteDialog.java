/*
 * A bottom sheet offering a single delete, a together delete, or cancel for a record. The choice
 * reaches the owner through RecordDeleteCallback.onDelete, and the dialog is dismissed after the
 * callback for each delete button. Cancel only dismisses. The overrides at the end make it cancel
 * on outside touches and mark it as bottom-gravity and full-width.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zixuan.gifmaker.R;

public class RecordDeleteDialog extends com.tourye.library.base.BaseDialog implements View.OnClickListener {

    private RecordDeleteCallback callback;

    private TextView cancelButton, singleDeleteButton, togetherDeleteButton;

    public RecordDeleteDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_record_delete;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        singleDeleteButton = findViewById(R.id.tv_dialog_record_delete_single);
        togetherDeleteButton = findViewById(R.id.tv_dialog_record_delete_together);
        cancelButton = findViewById(R.id.tv_dialog_record_delete_cancel);

        singleDeleteButton.setOnClickListener(this);
        togetherDeleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public interface RecordDeleteCallback {
        /**
         * The deleteTogether flag is true only when the together button was pressed and false for
         * the single button.
         */
        void onDelete(boolean deleteTogether);
    }

    public void setCallback(RecordDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // When no callback is registered, a delete tap still closes the dialog, so nothing is
        // reported to the owner.
        switch (view.getId()) {
            case R.id.tv_dialog_record_delete_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_record_delete_single:
                if (callback != null) {
                    callback.onDelete(false);
                }

                dismiss();
                break;
            case R.id.tv_dialog_record_delete_together:
                if (callback != null) {
                    callback.onDelete(true);
                }

                dismiss();
                break;
        }
    }

    @Override
    protected boolean isCancelableOutside() {
        return true;
    }

    @Override
    protected boolean isBottomGravity() {
        return true;
    }

    @Override
    protected boolean isMatchWidth() {
        return true;
    }
}
