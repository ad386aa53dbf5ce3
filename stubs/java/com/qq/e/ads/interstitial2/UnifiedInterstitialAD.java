package com.qq.e.ads.interstitial2;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ads SDK (com.qq.e, vendor AAR, not served): an interstitial ad. Every load answers "no ad" through the listener, on the main thread.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "没有匹配的广告"));
            }
        });
    }

    /** No ad was received, so none is valid. */
    public boolean isValid() {
        return false;
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** 0: no ad, so no pattern (2 would be video). */
    public int getAdPatternType() {
        return 0;
    }

    public String getECPMLevel() {
        return null;
    }
}
