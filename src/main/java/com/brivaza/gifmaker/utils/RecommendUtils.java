/*
 * Shows a recommend dialog on a schedule and, when its callback fires, shares a text about the app
 * through the system chooser. showRecommendIfDue reads the stored strategy and turns it into a
 * minimum wait; maybeShowRecommend compares that wait with the time since LAST_RECOMMEND_TIME. The
 * share text names the app and appends SHARE_ADDRESS when one is stored.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import util.AppInfoUtils;
import util.PreferenceUtils;
import com.brivaza.gifmaker.dialogs.RecommendDialog;

public class RecommendUtils {

    /**
     * Wraps a plain-text ACTION_SEND intent in a chooser so the user picks the receiving app.
     */
    private static void shareText(Context context, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    private static void maybeShowRecommend(Context context, long delayTime) {
        long lastTime = PreferenceUtils.getLong(PrefKeys.LAST_RECOMMEND_TIME, 0);
        long diff = System.currentTimeMillis() - lastTime;
        // Shows only when strictly more than delayTime ms have passed; no stored time means the
        // default 0, so it shows.
        if (diff > delayTime) {
            RecommendDialog dialog = new RecommendDialog(context);
            dialog.show();
            // The callback is attached after show() and only shares text; it records no time or
            // strategy here.
            dialog.setCallback(new RecommendDialog.RecommendCallback() {
                @Override
                public void call() {
                    // A missing or empty address picks the store-search wording; otherwise the
                    // address is appended right after the message.
                    if (TextUtils.isEmpty(PreferenceUtils.getString(PrefKeys.SHARE_ADDRESS, ""))) {
                        shareText(context, "我发现一个好用的gif制作软件,请前往应用市场搜索试试吧：" + AppInfoUtils.getAppName(context) + "。");
                    } else {
                        shareText(context, "我发现一个好用的gif制作软件：" + AppInfoUtils.getAppName(context) + ",快来试试吧！" +
                                PreferenceUtils.getString(PrefKeys.SHARE_ADDRESS, ""));
                    }
                }
            });
        }
    }

    /**
     * With no choice stored it shows on every call, after cancel at most daily, after confirm at
     * most weekly. Any other stored value shows nothing.
     */
    public static void showRecommendIfDue(Context context) {
        int silentStrategy = PreferenceUtils.getInt(PrefKeys.RECOMMEND_SILENT_STRATEGY, 0);
        switch (silentStrategy) {
            case RecommendDialog.STRATEGY_NONE:
                maybeShowRecommend(context, 0);
                break;
            case RecommendDialog.STRATEGY_CANCEL: //每天一次
                // 60*60*24*1000 = 86,400,000 ms, one day.
                maybeShowRecommend(context, 60 * 60 * 24 * 1000);
                break;
            case RecommendDialog.STRATEGY_CONFIRM: //每周一次
                maybeShowRecommend(context, 1000 * 60 * 60 * 24 * 7);
                break;
        }
    }
}
