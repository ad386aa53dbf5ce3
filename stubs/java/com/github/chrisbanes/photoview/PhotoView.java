// Stand-in for com.github.chrisbanes.photoview.PhotoView (not served by any registry here): the app uses it only as
// an ImageView (findViewById, click and long-click listeners, Glide target), so it is an ImageView that shows the
// whole picture centred (PhotoView's initial state) without the pinch-zoom gestures.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
