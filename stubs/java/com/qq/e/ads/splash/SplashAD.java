package com.qq.e.ads.splash;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Stand-in for the Tencent GDT ads SDK (com.qq.e, vendor AAR, not served): a splash ad. Fetching answers "no ad" through the listener, on the main thread, and shows nothing.
 */
public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "没有匹配的广告"));
            }
        });
    }

    /** Extra data of the shown ad (e.g. "clickUrl"); null, as none is shown. */
    public Map<String, Object> getExt() {
        return null;
    }
}
