/*
 * Decides whether to show the rating dialog from two stored preferences, the silent strategy and
 * the last prompt time. The public method turns the strategy into a minimum wait, and the private
 * helper shows a CommentDialog only once that wait has passed since the stored time; here both
 * values are only read.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;

import util.PreferenceUtils;
import com.brivaza.gifmaker.dialogs.CommentDialog;

public class CommentPromptUtils {

    /**
     * Shows only when strictly more than delayTime ms have passed; with no stored time the default
     * 0 makes diff the whole epoch time, so it shows, and with delay 0 it shows unless the stored
     * time is now or later.
     */
    private static void maybeShowCommentDialog(Context context, long delayTime) {
        long lastTime = PreferenceUtils.getLong(PrefKeys.LAST_COMMENT_TIME, 0);
        long diff = System.currentTimeMillis() - lastTime;
        if (diff > delayTime) {
            new CommentDialog(context).show();
        }
    }

    /**
     * With no choice stored it prompts on every call, after the thumb weekly, after negative or
     * cancel daily; any other value never prompts.
     */
    public static void showCommentPromptIfDue(Context context) {
        int silentStrategy = PreferenceUtils.getInt(PrefKeys.SILENT_STRATEGY, 0);
        switch (silentStrategy) {
            case CommentDialog.STRATEGY_NONE:
                maybeShowCommentDialog(context, 0);
                break;
            case CommentDialog.STRATEGY_THUMB:
                // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before widening to
                // long.
                maybeShowCommentDialog(context, 1000 * 60 * 60 * 24 * 7);
                break;
            case CommentDialog.STRATEGY_CANCEL:
            case CommentDialog.STRATEGY_NEGATIVE:
                maybeShowCommentDialog(context, 1000 * 60 * 60 * 24);
                break;
        }
    }
}
