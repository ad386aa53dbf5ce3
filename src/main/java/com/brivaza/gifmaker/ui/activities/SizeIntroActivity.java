/*
 * Explains one of three output size presets before the user starts, then reports the choice to the
 * caller. initData reads the integer "type" extra (1, 2 or 3), fills three text views from the
 * matching CompressFormat, and shows a native ad when AdGate allows it. The start button returns
 * the same type in a RESULT_OK intent. Any other type leaves the texts as the layout defines them.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.CompressFormat;
import com.zixuan.gifmaker.R;

public class SizeIntroActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private TextView sizeText;
    private TextView bulkText;
    private TextView framesText;
    private TextView startButton;

    private int intentType;
    private FrameLayout adContainer;
    private NativeAdWrapper adHelper;
    /**
     * The wrapper is built once and reused; load is posted to the container so it runs on a later
     * pass of the main loop, after the current setup has finished.
     */
    private void showAd() {
        if (AdGate.isInterstitialAllowed()) {
            if (adHelper == null) {
                adHelper = new NativeAdWrapper(activity, adContainer);
            }
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    adHelper.load();
                }
            });
        }
    }

    @Override
    public void initData() {
        // A missing extra gives 0, which matches no case below.
        intentType = getIntent().getIntExtra("type", 0);
        switch (intentType) {
            case 1:
                showIntro(CompressFormat.EMOJI);
                break;
            case 2:
                showIntro(CompressFormat.GZH);
                break;
            case 3:
                showIntro(CompressFormat.HD);
                break;
        }

        showAd();
    }

    @Override
    public void initView() {
        returnButton = findViewById(R.id.img_activity_size_intro_return);
        sizeText = findViewById(R.id.tv_size_intro_size);
        bulkText = findViewById(R.id.tv_size_intro_bulk);
        framesText = findViewById(R.id.tv_size_intro_frames);
        startButton = findViewById(R.id.tv_size_intro_start);
        adContainer = findViewById(R.id.frame_size_intro_ad);


        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_size_intro_return:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_size_intro_start:
                Intent intent = new Intent();
                // The caller gets back the type it sent, e.g. 3 for the HD preset, so it knows
                // which preset was confirmed.
                intent.putExtra("type", intentType);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    public void showIntro(CompressFormat compressFormat) {
        sizeText.setText(compressFormat.getSizeIntro());
        bulkText.setText(compressFormat.getBulkIntro());
        framesText.setText(compressFormat.getFramesIntro());
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_size_intro;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adHelper is still null when the ad gate refused, so there is nothing to release.
        if (adHelper != null) {
            adHelper.destroy();
        }
    }
}
