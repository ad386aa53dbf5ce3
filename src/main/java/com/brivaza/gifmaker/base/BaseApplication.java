package com.brivaza.gifmaker.base;

import android.app.Application;
import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.tourye.library.base.AppGlobals;
import com.tourye.library.base.ContextHolder;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.Map;

import app.cache.AppContext;
import app.config.AppConfig;
import util.PreferenceUtils;

public class BaseApplication extends Application {
    /**
     * The ad SDK's app id; like the ad position ids in app.ads, a placeholder.
     */
    private static final String AD_APP_ID = "GDT_APP_ID_PLACEHOLDER";
    public static BaseApplication instance;
    public static Context appContext;
    public static int versionCode = AppConfig.VERSION_CODE;
    public static String channelName = AppConfig.CHANNEL;
    public static String appPackageName;

    /**
     * Values handed between screens in memory; shared and temp data are one store.
     */
    private static final Map<String, Object> sharedData = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        appPackageName = getPackageName();
        AppContext.setContext(this);
        AppGlobals.context = this;
        AppGlobals.authority = getPackageName() + ".fileprovider";
        ContextHolder.context = this;
        PreferenceUtils.init(this);
        LitePal.initialize(this);
        if (PreferenceUtils.getBoolean("read_protocol", false)) {
            initSdks();
        }
    }

    /**
     * Initialises the outside SDKs; runs only once the user has accepted the privacy terms.
     */
    public void initSdks() {
        GDTAdSdk.init(this, AD_APP_ID);
    }

    public static void putSharedData(String key, Object value) {
        sharedData.put(key, value);
    }

    public static Object getSharedData(String key) {
        return sharedData.get(key);
    }

    public static void putTempData(String key, Object value) {
        putSharedData(key, value);
    }

    public static Object getTempData(String key) {
        return getSharedData(key);
    }
}
