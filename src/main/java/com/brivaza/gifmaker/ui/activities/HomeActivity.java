/*
 * Hosts the home screen, keeping a ViewPager and a TabLayout in step so that picking a tab changes
 * the page and swiping a page selects its tab. When the data is set up it records a fresh cache id
 * and entry time, then fires an update check and four requests to the same config endpoint. Their
 * callbacks run in any order and each one stores its result under its own preference key. The
 * first resume may start a cache-clearing service. Back from the first page opens
 * DetainmentActivity, and an OK result from it closes this screen.
 */
package com.brivaza.gifmaker.ui.activities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.net.ResultCallback;
import app.net.HttpUtils;
import util.PreferenceUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CommonConfigBean;
import com.brivaza.gifmaker.bean.HomeTabBean;
import com.brivaza.gifmaker.bean.SearchEngineBean;
import com.brivaza.gifmaker.bean.ShareBean;
import com.brivaza.gifmaker.bean.UpdateBean;
import com.brivaza.gifmaker.dialogs.UpdateDialog;
import com.brivaza.gifmaker.services.CacheClearService;
import com.brivaza.gifmaker.ui.adapters.HomeAdapter;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeActivity
        extends BaseActivity {

    private static final String TAG = "HomeActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set before any checks in startCacheCleanup, so only the first resume of this instance ever
     * looks at the cache, even when that look finds nothing to clear.
     */
    private boolean cacheCleanupStarted;

    @Override
    public void initData() {
        // A new random id replaces the stored one each time initData runs.
        PreferenceUtils.putString("cache_uuid", UUID.randomUUID().toString());
        // Entry time is stored as epoch milliseconds.
        PreferenceUtils.putLong("enter_time", System.currentTimeMillis());//获取进入时间
        checkForUpdate();
        fetchShareAddress();
        fetchUserGroupConfig();
        fetchSearchEngineConfig();
        fetchTypefaceConfig();//网络获取字库地址
    }

    /**
     * Stores the raw config string under user_group_info only when ret is "0", data is present and
     * val is non-empty; in every other case the earlier stored value is kept.
     */
    private void fetchUserGroupConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("ckey", "user_group");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params, new ResultCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean response) {
                CommonConfigBean.DataBean dataBean = response.getData();
                if ("0".equals(response.getRet()) && dataBean != null) {
                    String val = dataBean.getVal();
                    if (!TextUtils.isEmpty(val)) {
                        PreferenceUtils.putString("user_group_info", val);
                    }
                }
            }

        });
    }
    /**
     * Runs on every resume, but the flag makes it act once. For example, if the first resume finds
     * an empty cache, files written later are not cleared until the activity is created again.
     */
    private void startCacheCleanup() {
        if (cacheCleanupStarted) {
            return;
        }
        cacheCleanupStarted = true;
        String cachePath = getExternalFilesDir("").getAbsolutePath() + "/cache/";
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        String[] list = cacheDir.list();
        if (list == null || list.length == 0) {
            return;
        }
        // On API 26 and above a service started this way has to promote itself with
        // startForeground soon after starting; older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(activity, CacheClearService.class));
        } else {
            startService(new Intent(activity, CacheClearService.class));
        }
    }

    /**
     * Unlike the config fetches, ret is compared to "0" ignoring case.
     */
    private void checkForUpdate() {
        HashMap<String, String> params = new HashMap<>();
        // The user agent is set on the shared HttpUtils instance before this request is sent.
        HttpUtils.getInstance()
                .setUserAgent(MainActivity.class.getName())
                .get("https://api.example/picture-edit/app/info", params, new ResultCallback<UpdateBean>() {
                    @Override
                    public void onSuccess(UpdateBean response) {
                        if (!"0".equalsIgnoreCase(response.getRet())) {
                            return;
                        }
                        UpdateBean.DataBean dataBean = response.getData();
                        if (dataBean == null) {
                            return;
                        }
                        // 后台版本是否被禁用
                        int sincevsCode = dataBean.getSincevsCode();
                        // 检查是否有新版本
                        int versionCode = dataBean.getVersionCode();
                        // Worked example: installed 10, server versionCode 12, sincevsCode 11
                        // gives a forced dialog whose cancel closes this activity. With
                        // sincevsCode 10 the dialog is optional. With installed 12 no dialog is
                        // shown.
                        if (BaseApplication.versionCode < versionCode) {
                            UpdateDialog updateDialog = new UpdateDialog(activity, dataBean);
                            if (BaseApplication.versionCode < sincevsCode) {
                                // 强制更新并且监听取消
                                updateDialog.setForceUpdate(true);
                                updateDialog.setCallback(new UpdateDialog.UpdateCancelCallback() {
                                    @Override
                                    public void onCancel() {
                                        HomeActivity.this.finish();
                                    }
                                });
                            }
                            updateDialog.show();
                        }
                    }
                });
    }

    /**
     * Adds one tab per HomeTabBean constant in declaration order. Tab positions are used directly
     * as page indices, so this order has to match the adapter's pages.
     */
    private void setupTabs() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (HomeTabBean homeTabBean : HomeTabBean.values()) {
            TabLayout.Tab tab = tabLayout.newTab();
            // The layout is inflated against tabLayout so its layout params resolve, but it is not
            // attached there; setCustomView attaches it instead.
            View tabBodyView = inflater.inflate(R.layout.item_home_tab, tabLayout, false);

            ImageView tabBodyImg = tabBodyView.findViewById(R.id.img_item_home_tab);
            TextView tabBodyText = tabBodyView.findViewById(R.id.tv_item_home_tab);

            tabBodyText.setText(homeTabBean.label);
            tabBodyImg.setBackgroundResource(homeTabBean.drawableId);

            tab.setCustomView(tabBodyView);

            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected() called with: tab = [" + tab + "]");
                // Passing false jumps straight to the page without animating.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Must run after viewPager and tabLayout are bound, because the page listener reads tabLayout.
     */
    private void setupViewPager() {
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
                // Mirrors the tab listener, so a swipe marks the matching tab as selected.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Stores the raw JSON list under search_engine and parses it as SearchEngineBean entries to
     * choose a default engine.
     */
    private void fetchSearchEngineConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("ckey", "searchEngine");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params,
                new ResultCallback<CommonConfigBean>() {
                    @Override
                    public void onSuccess(CommonConfigBean response) {
                        CommonConfigBean.DataBean dataBean = response.getData();
                        if ("0".equals(response.getRet()) && dataBean != null) {
                            String val = dataBean.getVal();
                            if (!TextUtils.isEmpty(val)) {
                                //获取地址成功，获取地址系统中的第一个地址，并且没有选择搜索引擎的情况下，默认选择系统中的第一个地址。
                                PreferenceUtils.putString("search_engine", val);
                                List<SearchEngineBean> engines = new Gson().fromJson(val, new TypeToken<ArrayList<SearchEngineBean>>() {
                                }.getType());
                                // Fills default_engine only while it is empty, so an earlier
                                // choice survives later fetches. For example, with list [A, B] and
                                // no default, A's address is stored; if B was already stored, B
                                // stays.
                                if (engines != null && !engines.isEmpty() && engines.get(0) != null && TextUtils.isEmpty(PreferenceUtils.getString("default_engine", ""))) {
                                    PreferenceUtils.putString("default_engine", engines.get(0).getSearch_address());
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Has no emptiness check on val, unlike the other fetches, so whatever val the server returns
     * replaces the stored tyepface_site.
     */
    private void fetchTypefaceConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("ckey", "common_config");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params, new ResultCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean response) {
                CommonConfigBean.DataBean dataBean = response.getData();
                if ("0".equals(response.getRet()) && dataBean != null) {
                    String val = dataBean.getVal();
                    PreferenceUtils.putString("tyepface_site", val);
                }
            }


        });

    }

    private void fetchShareAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("ckey", "shareAddress");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params, new ResultCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean response) {
                CommonConfigBean.DataBean dataBean = response.getData();
                if ("0".equals(response.getRet()) && dataBean != null) {
                    String val = dataBean.getVal();
                    if (!TextUtils.isEmpty(val)) {
                        // The value is itself JSON; only the address field of the parsed ShareBean
                        // is kept under share_address.
                        ShareBean bean = new Gson().fromJson(val, ShareBean.class);
                        PreferenceUtils.putString("share_address", bean.getAddress());
                    }
                }
            }

        });

    }

    /**
     * Views are bound first because both setup methods use them; the pager is set up before the
     * tabs are added.
     */
    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_activity_home);
        tabLayout = findViewById(R.id.tab_activity_home);

        setupViewPager();
        setupTabs();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_home;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 120 matches the request made in onBackPressed; any other result leaves this screen
        // open.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }



    @Override
    public void onBackPressed() {
        // Back from any other page returns to the first page; the page listener then selects the
        // first tab.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            startActivityForResult(new Intent(this, DetainmentActivity.class), 120);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCacheCleanup();
    }
}
