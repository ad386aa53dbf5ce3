/*
 * Loads a native express ad into a caller-supplied container and reports when it has rendered. The
 * ad object is built in the constructor, and load starts the request. onADLoaded swaps the first
 * returned view into the container and renders it, onRenderSuccess calls the optional
 * RenderListener, and onADClosed empties and hides the container.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAdWrapper implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "NativeAdWrapper";

    private NativeExpressAD nativeAd;
    private Activity activity;
    private FrameLayout container;

    private Boolean useTestId = true;

    public void setUseTestId(Boolean useTestId) {
        this.useTestId = useTestId;
    }

    /**
     * Optional; when it is null, a successful render goes unreported.
     */
    private RenderListener listener;

    public interface RenderListener {
        void onRendered();
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * The view last placed in the container, kept so destroy can release it.
     */
    private NativeExpressADView adView;

    public NativeAdWrapper(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;

        nativeAd = new NativeExpressAD(activity, getAdSize(), getPosId(), this);
    }

    private String getPosId() {
        return useTestId ? "NATIVE_POS_ID_PLACEHOLDER" : "NATIVE_ALT_POS_ID_PLACEHOLDER";
    }

    private ADSize getAdSize() {
        return new ADSize(-1, -2);
    }

    /**
     * Any exception from the request is caught and printed, so load never throws to its caller.
     */
    private void loadAd() {
        try {
            nativeAd.setVideoPlayPolicy(1);
            nativeAd.loadAD(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void load() {
        loadAd();
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Old views are removed first so the container holds only this ad. It is made visible
        // again in case onADClosed hid it.
        container.removeAllViews();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // Only the first view of the list is used.
        adView = list.get(0);

        container.addView(adView);
        adView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        if (listener != null) {
            listener.onRendered();
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.d(TAG, "onADExposure() called with: nativeExpressADView = [" + nativeExpressADView + "]");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Hides the container only while it still has children, so a close with nothing shown
        // leaves its visibility untouched.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
