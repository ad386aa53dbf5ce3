/*
 * Fetches and shows a splash ad in the given container, and calls SkipCallback.onFinish when the
 * splash should end. Both dismissal and load failure go through finishSplash, which finishes only
 * on its second trigger. skipReady acts as the gate: the host page sets it through onPageResumed
 * and clears it through markSkipNotReady, so an end that happens while the page is paused waits
 * until it resumes. On failure, the finish is delayed until timeoutMs after the fetch started, and
 * cancelTimeout drops that pending finish.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zixuan.gifmaker.R;

public class SplashAdWrapper implements SplashADListener {

    private static final String SKIP_FORMAT = "跳过 %d";
    /**
     * Created without a Looper, so it uses the constructing thread's Looper and runs the delayed
     * failure finish on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private RelativeLayout container;
    private FrameLayout adContainer;
    private TextView skipView;

    /**
     * Set by a dismissal or by the failure finish, and never cleared.
     */
    private boolean dismissed;

    public boolean skipReady = false;
    private int timeoutMs = 5000;
    /**
     * Start time of the current fetch, used by onNoAD to work out how much of timeoutMs is left.
     */
    private long fetchStartTime = 0;

    private Activity activity;
    private SplashAD splashAd;
    private SkipCallback callback;

    public interface SkipCallback {
        void onFinish();
    }

    public SplashAdWrapper(Activity activity, RelativeLayout container, FrameLayout adContainer, TextView skipView) {
        this.activity = activity;
        this.container = container;
        this.adContainer = adContainer;
        this.skipView = skipView;
    }

    private void fetchSplashAd(Activity activity, ViewGroup container, View skipView,
                               String posId, SplashADListener adListener, int fetchDelay) {
        fetchStartTime = System.currentTimeMillis();

        SplashAD splashAD = new SplashAD(activity, skipView, posId, adListener, fetchDelay);
        this.splashAd = splashAD;
        splashAD.fetchAndShowIn(container);
    }

    /**
     * With skipReady false this only arms the gate; the callback fires when a trigger arrives
     * while it is already true.
     */
    private void finishSplash() {
        if (skipReady) {
            if (callback != null) {
                callback.onFinish();
            }
        } else {
            skipReady = true;
        }
    }

    public void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    public void markSkipNotReady() {
        skipReady = false;
    }

    /**
     * Finishes if the ad was dismissed, or its failure wait ran out, while the page was paused.
     * Afterwards skipReady is set, so a later dismissal finishes at once.
     */
    public void onPageResumed() {
        if (dismissed && skipReady) {
            finishSplash();
        }
        skipReady = true;
    }

    public void setCallback(SkipCallback callback) {
        this.callback = callback;
    }

    public void showSplash() {
        fetchSplashAd(activity, adContainer, skipView, getPosId(), this, 0);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked clickUrl: " +
                (splashAd.getExt() != null ? splashAd.getExt().get("clickUrl") : ""));
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余的时间
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        skipView.setBackgroundResource(R.drawable.shape_splash_skip);
        // Rounds to the nearest second: 4600 ms shows 5, and anything under 500 ms rounds to 0 and
        // shows the skip text.
        int t = Math.round(millisUntilFinished / 1000f);

        // 剩余秒数大于0时显示秒数，否则显示“跳过”
        String text = t > 0 ? "" + t : "跳过";
        skipView.setText(text);
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        dismissed = true;
        finishSplash();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(
                "AD_DEMO",
                String.format(
                        "LoadSplashADFail, eCode=%d, errorMsg=%s",
                        error.getErrorCode(), error.getErrorMsg()));

        // For example, a failure 1200 ms after the fetch began waits 3800 ms more, so the page
        // ends about 5000 ms after the fetch; a failure after 6000 ms waits 0.
        long delay = 0;
        long elapsedTime = System.currentTimeMillis() - fetchStartTime;
        if (elapsedTime > timeoutMs) { // 拉取回来的时候已经超时，不等待
            delay = 0;
        } else {
            delay = timeoutMs - elapsedTime;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts as a dismissal, so a wait that ran out while paused finishes on resume.
                dismissed = true;
                finishSplash();
            }
        }, delay);
    }

    private String getPosId() {
        return "SPLASH_POS_ID_PLACEHOLDER";
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {

    }
}
