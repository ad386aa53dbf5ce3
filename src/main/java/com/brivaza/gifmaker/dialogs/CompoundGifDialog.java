/*
 * Gives BaseDialog the dialog_compound_gif layout to display; it does no view wiring or data setup
 * of its own.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

/**
 * 合成GIF的对话框
 */
public class CompoundGifDialog extends BaseDialog {

    public CompoundGifDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_compound_gif;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    public void configure(String sourcePath, int loopMode, float speed, boolean deferred, long startTime, long endTime) {

    }

}
