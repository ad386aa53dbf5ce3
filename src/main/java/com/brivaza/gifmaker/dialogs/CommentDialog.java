/*
 * Shows a dialog with one of three fixed prompts and three buttons, and the back key and outside
 * taps cannot close it. Each button stores the current time under last_comment_time and its
 * strategy constant under silent_strategy through PreferenceUtils, then dismisses. Before that,
 * the thumb button opens this app's market page through MarketUtils and the negative button starts
 * AdviceFeedbackActivity. initView wires the buttons, so it must run before any click can be
 * handled.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivaza.gifmaker.ui.activities.AdviceFeedbackActivity;
import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

import java.util.Random;

import util.MarketUtils;
import util.PreferenceUtils;

/**
 * 引导好评
 */
public class CommentDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are the values stored under silent_strategy; this class writes THUMB, NEGATIVE and
     * CANCEL but never STRATEGY_NONE.
     */
    public static final int STRATEGY_NONE = 0;
    public static final int STRATEGY_THUMB = 1;
    public static final int STRATEGY_NEGATIVE = 2;
    public static final int STRATEGY_CANCEL = 3;
    private TextView thumbButton;
    private TextView negativeButton;
    private TextView cancelButton;
    private TextView contentText;

    public CommentDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    protected void initData() {
        // Both are off, so back presses and outside touches do nothing and the buttons are the
        // exits that record a choice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        thumbButton = findViewById(R.id.tv_dialog_comment_thumb);
        negativeButton = findViewById(R.id.tv_dialog_comment_negative);
        cancelButton = findViewById(R.id.tv_dialog_comment_cancel);
        contentText = findViewById(R.id.tv_dialog_comment_content);
        thumbButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        String[] texts = new String[]{
                "据说长得好看的人都喜欢给好评~",
                "客官，给个好评呗~",
                "官人，今遭好评，来日暴富哇！"
        };
        // nextInt(3) returns 0 to 2, one value per entry in texts, so a new text also needs the
        // bound raised.
        int index = new Random().nextInt(3);
        contentText.setText(texts[index]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_comment_thumb:
                MarketUtils.openMarket(context, context.getPackageName());
                PreferenceUtils.putInt("silent_strategy", STRATEGY_THUMB);
                PreferenceUtils.putLong("last_comment_time", System.currentTimeMillis());
                dismiss();
                break;
            case R.id.tv_dialog_comment_negative:
                context.startActivity(new Intent(context, AdviceFeedbackActivity.class));
                PreferenceUtils.putLong("last_comment_time", System.currentTimeMillis());
                PreferenceUtils.putInt("silent_strategy", STRATEGY_NEGATIVE);
                dismiss();
                break;
            case R.id.tv_dialog_comment_cancel:
                PreferenceUtils.putLong("last_comment_time", System.currentTimeMillis());
                PreferenceUtils.putInt("silent_strategy", STRATEGY_CANCEL);
                dismiss();
                break;
            default:
                break;
        }
    }
}
