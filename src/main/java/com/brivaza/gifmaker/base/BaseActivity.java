package com.brivaza.gifmaker.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen built from a layout: onCreate sets getContentLayoutId() as content, then calls
 * initView() and initData(). The boolean hooks set the orientation and the status bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int flags = 0;
        if (!hasStatusBarView()) {
            // content is laid out under a transparent status bar
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        setContentView(getContentLayoutId());
        initView();
        initData();
    }

    public abstract int getContentLayoutId();

    public abstract void initView();

    public abstract void initData();

    public boolean hasStatusBarView() {
        return true;
    }

    public boolean isLightStatusBar() {
        return true;
    }

    public boolean isPortrait() {
        return true;
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
