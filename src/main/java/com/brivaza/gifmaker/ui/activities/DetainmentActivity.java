/*
 * Shows a dialog-style confirmation screen, which may contain a native ad. Because it extends
 * AppCompatActivity directly, onCreate does the setup itself: full-screen flag, layout, view
 * wiring and ad load, in that order. Confirm finishes with RESULT_OK and "exit" set to 1 on the
 * launching intent. Cancel and a tap outside just finish, leaving the default cancelled result.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import util.DisplayUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zixuan.gifmaker.R;

public class DetainmentActivity extends AppCompatActivity {

    private static final String TAG = "DetainmentActivity";
    public static final int COUNTDOWN_SECONDS = 120;

    private FrameLayout adContainer;
    private TextView cancelButton, confirmButton;
    private LinearLayout rootLayout;
    private View outsideView;
    private NativeAdWrapper adManager;

    /**
     * When AdGate refuses, adManager stays null; onDestroy checks for that.
     */
    private void loadAd() {
        if (AdGate.isInterstitialAllowed()) {
            adManager = new NativeAdWrapper(this, adContainer);
            adManager.load();
        }
    }

    public void showAd() {
        loadAd();
    }

    public void lockPortrait() {
        // Orientation is left alone on API 26 only; every other version is locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void initView() {
        adContainer = findViewById(R.id.frame_activity_detainment_ad);
        cancelButton = findViewById(R.id.tv_activity_detainment_cancel);
        confirmButton = findViewById(R.id.tv_activity_detainment_certain);
        rootLayout = findViewById(R.id.ll_activity_detainment_root);
        outsideView = findViewById(R.id.view_activity_detainment);

        // Posted so it runs after layout, when layout params exist. Width is 90% of the screen,
        // for example 1080 px → 972 px.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
                params.width = (int) (0.9f * DisplayUtils.getScreenWidth());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rootLayout.setLayoutParams(params);
            }
        });

        // 点击取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 点击确定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                // The result reuses the launching intent, so the caller's own extras come back
                // along with "exit".
                intent.putExtra("exit", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 点击外围
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 拦截点击事件
        rootLayout.setOnClickListener(new View.OnClickListener() {
            // The empty listener makes the dialog body consume taps, so they are not handled as
            // outside taps.
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // initView has to follow setContentView because it looks up views in that layout. showAd
        // has to follow initView because the ad is placed into adContainer.
        setContentView(getLayoutId());
        initView();
        showAd();
    }

    public int getLayoutId() {
        return R.layout.activity_detainment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            Log.e(TAG, "onDestroy() called");
            // Releases the ad loaded in loadAd together with the screen.
            adManager.destroy();
        }
    }
}
