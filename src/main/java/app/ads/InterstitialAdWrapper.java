/*
 * Loads a full-screen interstitial ad and shows it as soon as it arrives. loadAd discards any
 * earlier ad object, builds a new one that reports back to this wrapper, sets its video options
 * and starts the request. onADReceive then attaches the media listener for video ads and calls
 * show if the ad is still valid. The remaining callbacks only log or do nothing.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class InterstitialAdWrapper implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private static final String TAG = "InterstitialAdWrapper";

    private UnifiedInterstitialAD ad;
    private Activity activity;

    public InterstitialAdWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closing and destroying the previous ad before replacing it means a repeated loadAd leaves
     * only the newest ad object held here.
     */
    private UnifiedInterstitialAD recreateAd() {
        if (ad != null) {
            ad.close();
            ad.destroy();
            ad = null;
        }

        String posId = getPosId();
        if (ad == null) {
            ad = new UnifiedInterstitialAD(activity, posId, this);
        }

        return ad;
    }

    /**
     * Video ads autoplay with sound. This must run after recreateAd, because it configures the
     * current ad field, which is null before the first load.
     */
    private void configureVideo() {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .build();

        ad.setVideoOption(videoOption);
    }

    /**
     * Showing is skipped when isValid is false, so an ad that was received but is no longer valid
     * is dropped without a retry.
     */
    private void showIfValid() {
        Log.d(TAG, "showAD() called");
        Log.d(TAG, "iad.isValid():" + ad.isValid());
        if (ad.isValid()) {
            ad.show();
        }
    }

    /**
     * Does nothing when loadAd was never called, since ad is then still null.
     */
    public void destroy() {
        Log.d(TAG, "destroy() called");
        if (null != ad) {
            ad.destroy();
        }
    }

    /**
     * Order matters: recreateAd supplies the object that configureVideo and loadAD act on, and the
     * result arrives later through onADReceive or onNoAD.
     */
    public void loadAd() {
        recreateAd();
        configureVideo();
        ad.loadAD();
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, "广告加载成功 ！ ");
        // Only video ads get the media listener, so the onVideo callbacks below fire only for
        // them.
        if (ad.getAdPatternType() == 2) { // 视频广告
            ad.setMediaListener(this);
        }

        Log.d(TAG, "eCPMLevel = " + ad.getECPMLevel());

        showIfValid();
    }

    @Override
    public void onVideoCached() {
        Log.d(TAG, "onVideoCached() called");
    }

    /**
     * A failed load is only logged; nothing retries it or reports it to the caller.
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD() called with: adError = [" + adError + "]");
        Log.d(TAG, "adError.getErrorCode():" + adError.getErrorCode());
        Log.d(TAG, adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {
        Log.d(TAG, "onADOpened() called");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure() called");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked() called");
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "onADLeftApplication() called");
    }

    @Override
    public void onADClosed() {
        Log.d(TAG, "onADClosed() called");
    }

    @Override
    public void onVideoInit() {
        Log.d(TAG, "onVideoInit() called");
    }

    @Override
    public void onVideoLoading() {
        Log.d(TAG, "onVideoLoading() called");
    }

    @Override
    public void onVideoReady(long l) {
        Log.d(TAG, "onVideoReady() called with: l = [" + l + "]");
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart() called");
    }

    @Override
    public void onVideoPause() {
        Log.d(TAG, "onVideoPause() called");
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete() called");
    }

    @Override
    public void onVideoError(AdError adError) {
        Log.d(TAG, "onVideoError() called with: adError = [" + adError + "]");
    }

    @Override
    public void onVideoPageOpen() {
        Log.d(TAG, "onVideoPageOpen() called");
    }

    @Override
    public void onVideoPageClose() {
        Log.d(TAG, "onVideoPageClose() called");
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }

    private String getPosId() {
        return "INTERSTITIAL_POS_ID_PLACEHOLDER";
    }
}
