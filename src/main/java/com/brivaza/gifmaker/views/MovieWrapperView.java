/*
 * RelativeLayout that leaves measuring to RelativeLayout, but whose layout pass ignores the usual
 * positioning rules and places each child centered in this view at its measured size.
 */
package com.brivaza.gifmaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MovieWrapperView extends RelativeLayout {

    public MovieWrapperView(@NonNull Context context) {
        super(context);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Center every child inside this view
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            // Example: width 1080 and child width 720 give left 180. A child wider than this view
            // gets a negative offset and overflows equally on both sides.
            int leftX = (width - childWidth)/2;
            int topY = (height - childHeight)/2;
            view.layout(leftX,topY,leftX + childWidth,topY + childHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement only; the positions RelativeLayout would compute are replaced by onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
