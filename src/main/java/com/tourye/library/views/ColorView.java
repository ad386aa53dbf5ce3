package com.tourye.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the colour set with setBackgroundColor as a plain block.
 */
public class ColorView extends View {
    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
