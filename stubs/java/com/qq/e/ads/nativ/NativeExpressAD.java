/*
 * The context, size, placement id, requested count and play policy never change the answer, unlike
 * the real SDK, which requests ads with them and can report onADLoaded.
 */
package com.qq.e.ads.nativ;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Stand-in for the Tencent GDT ads SDK (com.qq.e, vendor AAR, not served): native express ads. Every load answers "no ad" through the listener, on the main thread.
 */
public class NativeExpressAD {
    private final NativeExpressADListener listener;
    private int videoPlayPolicy;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
        this.videoPlayPolicy = videoPlayPolicy;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "没有匹配的广告"));
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
