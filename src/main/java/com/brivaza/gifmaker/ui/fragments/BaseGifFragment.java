/*
 * Base class for the editing panels. The host sets a GifFragmentListener through setListener, and
 * each panel hands its results back and reports its own closing through that listener. close calls
 * the listener without a null check, so setListener must run before close is called.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.brivaza.gifmaker.bean.CropParamsBean;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.utils.GPUFilterWrapper;
import com.tourye.library.base.BaseFragment;

public abstract class BaseGifFragment extends BaseFragment {

    protected GifFragmentListener listener;

    public void setListener(GifFragmentListener listener) {
        this.listener = listener;
    }

    public void close() {
        listener.onFragmentClosed(this);
    }

    /**
     * Empty hook that subclasses override to return the panel to its starting state.
     */
    public void onReset() {
    }

    /**
     * Callbacks from a panel to its host. onFragmentClosed passes the panel itself, so the host
     * can tell which panel closed.
     */
    public interface GifFragmentListener {
        void onBitmapReady(Bitmap bitmap);

        void onDismiss();

        void onFilterSelected(GPUFilterWrapper filterWrapper, FilterBean bean);

        void onStickerSelected(TextStyle style);

        void onRatioChanged(float ratio);

        void onCropConfirmed(CropParamsBean crop);

        void onPathChosen(String path);

        void onFragmentClosed(Fragment fragment);
    }
}
