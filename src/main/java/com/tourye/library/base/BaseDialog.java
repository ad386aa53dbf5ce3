/*
 * Subclasses supply a layout and three hooks, and the window gets no title and a transparent
 * background, so the layout's own drawables give the dialog its look. Because initView runs inside
 * the base constructor, subclass field initializers have not run yet when it is called.
 */
package com.tourye.library.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog built from a layout: the constructor sets getLayoutId() as content and calls initView();
 * onCreate calls initData(). The boolean hooks shape the window.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        this.mContext = context;
        // Views exist from construction on: callers set texts (setDeleteAll, showIntro) before show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(isCancelableOutside());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            boolean fullScreen = isFullScreen();
            // Full screen implies full width, and any of the three width hooks widens the window:
            // only isMatchWidth true gives MATCH_PARENT by WRAP_CONTENT.
            boolean fullWidth = fullScreen || isFullWidth() || isMatchWidth();
            window.setLayout(fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    fullScreen ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
            // Either bottom hook anchors the window to the bottom edge; otherwise it is centred.
            window.setGravity(isShowAtBottom() || isBottomGravity() ? Gravity.BOTTOM : Gravity.CENTER);
        }
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isCancelableOutside() {
        return true;
    }

    protected boolean isFullWidth() {
        return false;
    }

    protected boolean isMatchWidth() {
        return false;
    }

    protected boolean isShowAtBottom() {
        return false;
    }

    protected boolean isBottomGravity() {
        return false;
    }
}
