// Stand-in for com.barnettwong.dragfloatactionbuttonlibrary.view.DragFloatActionButton (DragFloatingActionButton,
// JitPack only, not served here): a round button the user can drag around inside its parent; a touch that does not
// move is a click.
package com.barnettwong.dragfloatactionbuttonlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

public class DragFloatActionButton extends AppCompatImageView {
    private float downX, downY, startX, startY;
    private boolean dragged;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                if (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                dragged = true;
                View parent = (View) getParent();
                // keep the button inside its parent
                setTranslationX(Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), startX + dx)));
                setTranslationY(Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), startY + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
