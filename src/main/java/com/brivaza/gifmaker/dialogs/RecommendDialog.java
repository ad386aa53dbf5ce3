/*
 * Asks the user to act on a recommendation and records the answer in preferences for a later
 * decision about showing it again. Cancel stores STRATEGY_CANCEL with the current time and closes
 * the dialog. Confirm stores STRATEGY_CONFIRM with the time and runs the RecommendCallback.
 * Outside touches and the back key do not cancel it, as set in initData.
 */
package com.brivaza.gifmaker.dialogs;

import util.PreferenceUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class RecommendDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are the values written under RECOMMEND_SILENT_STRATEGY. This class never writes
     * STRATEGY_NONE.
     */
    public static final int STRATEGY_NONE = 0;
    public static final int STRATEGY_CANCEL = 1;
    public static final int STRATEGY_CONFIRM = 2;

    private TextView cancelButton, confirmButton;

    private RecommendCallback callback;

    public RecommendDialog(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void initView() {
        cancelButton = findViewById(R.id.tv_dialog_recommend_cancel);
        confirmButton = findViewById(R.id.tv_dialog_recommend_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_recommend;
    }


    public interface RecommendCallback {
        void call();
    }

    public void setCallback(RecommendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_recommend_cancel:
                // remember the choice and when it was made
                PreferenceUtils.putInt("RECOMMEND_SILENT_STRATEGY", STRATEGY_CANCEL);
                PreferenceUtils.putLong("last_recommend_time", System.currentTimeMillis());
                dismiss();
                break;

            case R.id.tv_dialog_recommend_confirm:
                // With no callback set, confirm neither records a choice nor runs anything; the
                // dialog just closes and the stored strategy stays as it was.
                if (callback != null) {
                    PreferenceUtils.putInt("RECOMMEND_SILENT_STRATEGY", STRATEGY_CONFIRM);
                    PreferenceUtils.putLong("last_recommend_time", System.currentTimeMillis());

                    callback.call();
                }
                dismiss();
                break;
        }
    }
}
