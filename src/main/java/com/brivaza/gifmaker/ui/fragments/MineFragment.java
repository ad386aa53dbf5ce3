/*
 * Builds the app's personal settings screen, where each row either opens another screen or
 * performs an action in place. initView looks up nine row layouts and registers the fragment as
 * the click listener for all of them. onClick tells the rows apart by view id and either starts an
 * activity, clears Glide's disk cache, shares the app, opens the app market or checks for updates.
 * The update check requests app info from the server, then compares the installed version code
 * with the latest version and with the minimum supported version to decide whether an update
 * dialog appears and whether it is forced.
 */
package com.brivaza.gifmaker.ui.fragments;

import app.net.HttpUtils;
import app.net.ResultCallback;
import util.AppInfoUtils;
import util.MarketUtils;
import util.PreferenceUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.UpdateBean;
import com.brivaza.gifmaker.dialogs.UpdateDialog;
import com.brivaza.gifmaker.ui.activities.AboutActivity;
import com.brivaza.gifmaker.ui.activities.AdviceFeedbackActivity;
import com.brivaza.gifmaker.ui.activities.GifRecordActivity;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.activities.TypefaceManageActivity;
import com.brivaza.gifmaker.ui.activities.UserGroupActivity;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

import okhttp3.Response;

import java.util.HashMap;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Rows bound in initView; onClick identifies them by resource id, not by these references.
     */
    private RelativeLayout recordLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout adviceLayout;
    private RelativeLayout thumbLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout cacheLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout typefaceLayout;

    /**
     * The deletion runs on a new background thread, so this returns at once and nothing reports
     * when it finishes or whether it failed.
     */
    private void clearCache() {
        // Glide 的磁盘缓存需在子线程中清理
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }

    private void checkUpdate() {
        // No query parameters are added; the map stays empty.
        HashMap<String, String> params = new HashMap<>();
        // The user agent is set to MainActivity's fully qualified class name before the GET, and
        // the callback is typed to UpdateBean, so onSuccess receives that bean.
        HttpUtils.getInstance().setUserAgent(MainActivity.class.getName()).get("https://api.example/picture-edit/app/info", params, new ResultCallback<UpdateBean>() {
            @Override
            public void onDataError(Response e) {
                super.onDataError(e);
                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(UpdateBean bean) {
                // Only a ret value of "0" (compared case-insensitively) counts as success; any
                // other ret ends here with no toast or dialog.
                if ("0".equalsIgnoreCase(bean.getRet())) {
                    UpdateBean.DataBean dataBean = bean.getData();
                    // A success response without a data block is dropped silently.
                    if (dataBean == null) return;
                    int sinceVsCode = dataBean.getSincevsCode();
                    int versionCode = dataBean.getVersionCode();
                    // Example: installed 10, versionCode 12, sincevsCode 11 gives a forced dialog
                    // because 10 < 11; installed 11 gives a normal dialog; installed 12 or higher
                    // gives the "no update" toast.
                    if (BaseApplication.versionCode < versionCode) {
                        UpdateDialog dialog = new UpdateDialog(context, dataBean);
                        if (BaseApplication.versionCode < sinceVsCode) {
                            dialog.setForceUpdate(true);
                            dialog.setCallback(new UpdateDialog.UpdateCancelCallback() {
                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        dialog.show();
                    } else {
                        Toast.makeText(context, "暂无更新", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void shareApp() {
        // The empty default means a missing preference and a stored empty string both take the
        // no-link branch.
        String url = PreferenceUtils.getString("share_address", "");
        if (TextUtils.isEmpty(url)) {
            // With no link to offer, the text tells the recipient to search the market for the app
            // name.
            String shareSource = "我发现一个好用的gif制作软件,请前往应用市场搜索试试吧：" + AppInfoUtils.getAppName(context) + "。";
            shareText(shareSource);
        } else {
            // The stored link is appended directly after the text with no separator.
            String shareSource = "我发现一个好用的gif制作软件：" + AppInfoUtils.getAppName(context) + ",快来试试吧！" + url;
            shareText(shareSource);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View v) {
        recordLayout = v.findViewById(R.id.rl_fragment_mine_record);
        shareLayout = v.findViewById(R.id.rl_fragment_mine_share);
        adviceLayout = v.findViewById(R.id.rl_fragment_mine_advice);
        thumbLayout = v.findViewById(R.id.rl_fragment_mine_thumb);
        updateLayout = v.findViewById(R.id.rl_fragment_mine_update);
        cacheLayout = v.findViewById(R.id.rl_fragment_mine_cache);
        groupLayout = v.findViewById(R.id.rl_fragment_mine_group);
        aboutLayout = v.findViewById(R.id.rl_fragment_mine_about);
        typefaceLayout = v.findViewById(R.id.rl_fragment_mine_typeface);
        recordLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        thumbLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        typefaceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_fragment_mine_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.rl_fragment_mine_advice:
                startActivity(new Intent(context, AdviceFeedbackActivity.class));
                break;
            case R.id.rl_fragment_mine_cache:
                clearCache();
                // The toast is shown right after the thread starts, before the cache has actually
                // been cleared.
                Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_fragment_mine_group:
                startActivity(new Intent(context, UserGroupActivity.class));
                break;
            case R.id.rl_fragment_mine_record:
                startActivity(new Intent(context, GifRecordActivity.class));
                break;
            case R.id.rl_fragment_mine_share:
                shareApp();
                break;
            case R.id.rl_fragment_mine_thumb:
                MarketUtils.openMarket(context);
                break;
            case R.id.rl_fragment_mine_typeface:
                startActivity(new Intent(context, TypefaceManageActivity.class));
                break;
            case R.id.rl_fragment_mine_update:
                checkUpdate();
                break;
        }
    }

    /********************************
     * 调用系统分享
     ********************************/
    public void shareText(String shareText) {
        // Wrapping the send intent in a chooser makes the user pick a target app each time, rather
        // than reusing a remembered default.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "分享到"));
    }
}
