/*
 * Shows a fixed progress layout that neither the back key nor an outside touch can dismiss, so it
 * stays up until the owning code calls dismiss.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class SeparateProgressDialog extends BaseDialog {
    public SeparateProgressDialog(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_seperate_progress;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }
}
