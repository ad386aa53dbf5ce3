/*
 * Asks for confirmation before deleting search history, with wording that depends on whether one
 * entry or all entries are meant. The owner calls setDeleteAll to pick the prompt and setCallback
 * to receive onConfirm, while cancel only dismisses. onConfirm carries no flag, so the owner has
 * to remember which deletion it asked for.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class SearchRecordDeleteDialog extends BaseDialog {

    private SearchRecordDeleteCallback callback;

    /**
     * The flag is stored only to choose the prompt text; nothing else in the class reads it.
     */
    private boolean deleteAll;

    private TextView cancelButton, confirmButton;
    private TextView contentText;

    public SearchRecordDeleteDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_search_record_del;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        contentText = findViewById(R.id.tv_search_record_del_content);
        cancelButton = findViewById(R.id.tv_search_record_del_cancel);
        confirmButton = findViewById(R.id.tv_search_record_del_confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dialog is dismissed, and the dialog closes even
                // when no callback is set.
                if (callback != null) {
                    callback.onConfirm();
                }

                dismiss();
            }
        });
    }

    public interface SearchRecordDeleteCallback {
        void onConfirm();
    }

    /**
     * This writes to contentText, which initView assigns, so it must be called after the views are
     * created.
     */
    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
        if (this.deleteAll) {
            contentText.setText("是否删除全部记录？");
        } else {
            contentText.setText("是否删除本条记录？");
        }
    }

    public void setCallback(SearchRecordDeleteCallback callback) {
        this.callback = callback;
    }
}
