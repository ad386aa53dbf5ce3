/*
 * Runs the about screen: a back button, two rows that open ProtocolActivity, and a switch stored
 * under the "state_custom_service" preference. initView reads the saved switch state, defaulting
 * to true, and routes the three clicks to onClick. Turning the switch on saves true at once.
 * Turning it off opens a dialog that can only be closed by its buttons: cancel flips the switch
 * back on and writes true, and confirm writes false.
 */
package com.brivaza.gifmaker.ui.activities;

import util.PreferenceUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.brivaza.gifmaker.base.BaseActivity;
import com.zixuan.gifmaker.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private RelativeLayout protocolLayout;
    private RelativeLayout privacyLayout;
    private Switch customServiceSwitch;

    /**
     * Neither back nor an outside touch can close this dialog, so the user must choose a button.
     * Until then the switch shows off, but the stored value has not changed yet.
     */
    private void showCustomServiceDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("关闭个性化服务")
                .setMessage("个性化服务可以根据您的行为习惯为您提供更优质的使用体验，确定要关闭吗？")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setChecked(true) fires the checked-change listener, which writes true on
                        // its own. The next line writes the same value again.
                        customServiceSwitch.setChecked(true);
                        PreferenceUtils.putBoolean("state_custom_service", true);
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirm leaves the switch off and records the choice, so the next
                        // initView starts with it unchecked.
                        PreferenceUtils.putBoolean("state_custom_service", false);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both rows start the same activity and differ only in the "type" extra: 1 here for privacy, 0
     * below for the user agreement.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(activity, ProtocolActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    private void openUserProtocol() {
        Intent intent = new Intent(activity, ProtocolActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        returnButton = findViewById(R.id.img_activity_about_return);
        protocolLayout = findViewById(R.id.rl_activity_about_protocol);
        privacyLayout = findViewById(R.id.rl_activity_about_privacy);
        customServiceSwitch = findViewById(R.id.switch_activity_about);

        returnButton.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

        // The saved state is applied before the listener is attached, so setting the initial value
        // neither writes the preference nor opens the dialog.
        customServiceSwitch.setChecked(PreferenceUtils.getBoolean("state_custom_service", true));
        customServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching off asks for confirmation; switching on is saved right away.
                if (isChecked) {
                    PreferenceUtils.putBoolean("state_custom_service", true);
                } else {
                    showCustomServiceDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_activity_about_return:
                finish();
                break;
            case R.id.rl_activity_about_privacy:
                // 隐私协议
                openPrivacyPolicy();
                break;
            case R.id.rl_activity_about_protocol:
                // 用户协议
                openUserProtocol();
                break;
        }
    }
}
