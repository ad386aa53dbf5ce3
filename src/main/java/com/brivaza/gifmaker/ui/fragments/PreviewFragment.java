/*
 * Shows a preview with a single stop control. Both the stop button and close() call the listener's
 * onDismiss first and then onFragmentClosed, in that order.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import com.zixuan.gifmaker.R;

public class PreviewFragment extends BaseGifFragment {
    private ImageView stopButton;

    @Override
    public void initView(View view) {
        stopButton = view.findViewById(R.id.img_fragment_preview_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping stop does nothing.
                if (listener != null) {
                    listener.onDismiss();
                    listener.onFragmentClosed(PreviewFragment.this);
                }
            }
        });
    }

    /**
     * Closes like the stop button (the base close would close a second time).
     */
    @Override
    public void close() {
        listener.onDismiss();
        listener.onFragmentClosed(PreviewFragment.this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void initData() {

    }
}
