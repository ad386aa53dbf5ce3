/*
 * Gates app startup behind privacy consent, a network check, a remote config fetch and an optional
 * splash ad before opening HomeActivity. On first run showProtocolDialog asks for consent. After
 * that, checkAuditInfo either shows a retry dialog when offline or fetches the "app_audit_info"
 * config, stores its value under "audit_info", and calls proceedAfterConfig. That step either
 * requests phone-state permission once and shows a SplashAdWrapper whose finish callback calls
 * goHome, or goes home directly. The wrapper's timeout and skip state follow the activity's pause,
 * resume and destroy.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.SplashAdWrapper;
import app.net.HttpUtils;
import app.net.ResultCallback;
import permission.PermissionRequest;
import permission.callback.RequestResultCallback;
import util.NetworkUtils;
import util.PreferenceUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CommonConfigBean;
import com.brivaza.gifmaker.dialogs.PrivacyDialog;
import com.zixuan.gifmaker.R;

import okhttp3.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Intent extra that, when false, makes the splash just close instead of opening HomeActivity.
     */
    public static final String KEY_START_MAIN = "key_start_main";

    private RelativeLayout rootLayout;
    private FrameLayout adContainer;
    private TextView countdownText;
    /**
     * Copied from KEY_START_MAIN in initData and read only by goHome.
     */
    private boolean startMain;
    /**
     * Stays null until showSplashAd runs, which is why each lifecycle hook checks it first.
     */
    private SplashAdWrapper splashAd;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // the app was already running and only brought to front: skip the splash
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // A start without the extra gets the default true and opens the home screen.
        startMain = getIntent().getBooleanExtra(KEY_START_MAIN, true);
        showProtocolDialog();
    }

    @Override
    public void initView() {
        rootLayout = findViewById(R.id.rl_activity_splash);
        adContainer = findViewById(R.id.frame_activity_splash_container);
        countdownText = findViewById(R.id.tv_activity_splash_countdown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            splashAd.cancelTimeout();
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the splash screen
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the wrapper can follow whether the page is in front.
        if (splashAd != null) {
            splashAd.markSkipNotReady();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashAd != null) {
            splashAd.onPageResumed();
        }
    }

    private void requestPermissionsThenAd() {
        rootLayout.setVisibility(View.VISIBLE);
        // The flag is written before the request, so the permission prompt is offered only on the
        // first pass through here; later starts go straight to the ad.
        boolean permissionRequested = PreferenceUtils.getBoolean("splash_permission_request", false);
        if (!permissionRequested) {
            PreferenceUtils.putBoolean("splash_permission_request", true);
            PermissionRequest.with(this)
                    .permissions(Manifest.permission.READ_PHONE_STATE)
                    .request(new RequestResultCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            Log.d("TAG", "onResult() called with: allGranted = [" + allGranted + "], grantedList = [" + grantedList + "], deniedList = [" + deniedList + "]");
                            // The ad is shown whatever the user answered; the result is only
                            // logged.
                            showSplashAd();
                        }
                    });
        } else {
            showSplashAd();
        }
    }

    private void showSplashAd() {
        splashAd = new SplashAdWrapper(activity, rootLayout, adContainer, countdownText);
        splashAd.showSplash();
        // By the time the config callbacks reach here, onResume has normally already run while
        // splashAd was null, so the first resume is passed on by hand.
        splashAd.onPageResumed();
        splashAd.setCallback(new SplashAdWrapper.SkipCallback() {
            @Override
            public void onFinish() {
                // The callback can arrive after the activity has begun finishing; returning keeps
                // home from being launched from a closing screen.
                if (isFinishing()) {
                    return;
                }
                goHome();
            }
        });
    }

    public void proceedAfterConfig() {
        // When the gate refuses splash ads, neither the permission request nor the ad runs.
        if (AdGate.isSplashAllowed()) {
            requestPermissionsThenAd();
        } else {
            goHome();
        }
    }

    private void checkAuditInfo(Activity activity) {
        int networkState = NetworkUtils.getNetworkState(activity);
        // No connection blocks startup behind a retry dialog.
        if (networkState == NetworkUtils.NETWORK_NONE) {
            showNetworkErrorDialog();
        } else {
            fetchAuditConfig();
        }
    }

    private void fetchAuditConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("ckey", "app_audit_info");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get("https://config.example/picture-edit/app/getExact", params, new ResultCallback<CommonConfigBean>() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                proceedAfterConfig();
            }

            @Override
            public void onSuccess(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean data = commonConfigBean.getData();
                // The value is stored only when ret is "0" and data is present; startup continues
                // either way, so an unusable reply keeps whatever was stored earlier.
                if ("0".equals(commonConfigBean.getRet()) && data != null) {
                    PreferenceUtils.putString("audit_info", data.getVal());
                }
                proceedAfterConfig();
            }

            @Override
            public void onError() {
                super.onError();
                // A request error blocks startup behind a non-cancellable dialog: the negative
                // button quits, the positive one repeats fetchAuditConfig with no limit on
                // retries.
                AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                        .setTitle("数据异常")
                        .setMessage("数据获取异常将影响您的使用，请重新获取配置后再试！")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveButton("获取", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fetchAuditConfig();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }


    private void goHome() {
        // With startMain false the splash only closes, returning to whatever launched it.
        if (startMain) {
            Intent intent = new Intent(activity, HomeActivity.class);
            startActivity(intent);
        }
        // finish runs in both cases so the splash never stays on the back stack.
        finish();
    }

    private void showNetworkErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("网络异常")
                .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry goes back through checkAuditInfo, so the network state is checked
                        // again before any fetch.
                        checkAuditInfo(SplashActivity.this);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showProtocolDialog() {
        // The "read_protocol" flag persists, so after the first consent this step goes straight to
        // the network check.
        boolean readProtocol = PreferenceUtils.getBoolean("read_protocol", false);
        if (readProtocol) {
            checkAuditInfo(this);
        } else {

            PrivacyDialog protocolDialog = new PrivacyDialog(this);
            protocolDialog.setCallback(new PrivacyDialog.PrivacyCallback() {
                @Override
                public void onQuit() {
                    finish();
                }

                @Override
                public void confirm() {
                    PreferenceUtils.putBoolean("read_protocol", true);
                    // SDKs are started here only right after consent; on later launches this
                    // screen does not call initSdks.
                    BaseApplication.instance.initSdks();
                    checkAuditInfo(SplashActivity.this);
                }
            });
            protocolDialog.show();
        }
    }
}
