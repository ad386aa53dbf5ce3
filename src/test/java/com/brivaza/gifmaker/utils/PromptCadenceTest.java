/*
 * Checks when CommentPromptUtils and RecommendUtils show their prompts, given a stored strategy
 * and the time of the last prompt. promptAfter stores the strategy and a last-prompt time that
 * lies ago ms in the past, calls the helper on an AboutActivity, idles, and returns the dialog
 * only if it is showing. comment and recommend supply each helper's keys and check the dialog
 * type. In these cases strategy 0 prompts at any age, and the other strategies wait a day or a
 * week.
 */
package com.brivaza.gifmaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.brivaza.gifmaker.dialogs.CommentDialog;
import com.brivaza.gifmaker.dialogs.RecommendDialog;
import com.brivaza.gifmaker.ui.activities.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import util.PreferenceUtils;

import static org.robolectric.Shadows.shadowOf;

/** The comment and recommend prompt cadence: strategy and time since the last prompt. */
@RunWith(RobolectricTestRunner.class)
public class PromptCadenceTest {
    /**
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms. The L suffix keeps the products in long.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private Dialog promptAfter(String strategyKey, int strategy, String timeKey, long ago, boolean comment) {
        ShadowDialog.reset();
        PreferenceUtils.putInt(strategyKey, strategy);
        // For example, ago = 25 * HOUR stores now minus 90,000,000 ms.
        PreferenceUtils.putLong(timeKey, System.currentTimeMillis() - ago);
        if (comment) {
            CommentPromptUtils.showCommentPromptIfDue(activity);
        } else {
            RecommendUtils.showRecommendIfDue(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as no prompt. Together with the
        // reset at 529, only this call's dialog can count.
        return d != null && d.isShowing() ? d : null;
    }

    private boolean comment(int strategy, long ago) {
        Dialog d = promptAfter("silent_strategy", strategy, "last_comment_time", ago, true);
        assertTrue(d == null || d instanceof CommentDialog);
        return d != null;
    }

    private boolean recommend(int strategy, long ago) {
        Dialog d = promptAfter("RECOMMEND_SILENT_STRATEGY", strategy, "last_recommend_time", ago, false);
        assertTrue(d == null || d instanceof RecommendDialog);
        return d != null;
    }

    @Test
    public void commentPromptFollowsStoredStrategy() {
        assertTrue(comment(0, HOUR));
        assertEquals(false, comment(1, 6 * DAY));   // thumb: weekly
        assertTrue(comment(1, 8 * DAY));
        assertEquals(false, comment(2, 12 * HOUR)); // negative: daily
        assertTrue(comment(2, 25 * HOUR));
        assertEquals(false, comment(3, 12 * HOUR)); // cancel: daily
        assertTrue(comment(3, 25 * HOUR));
    }

    @Test
    public void recommendPromptFollowsStoredStrategy() {
        assertTrue(recommend(0, HOUR));
        assertEquals(false, recommend(1, 12 * HOUR)); // cancelled: daily
        assertTrue(recommend(1, 25 * HOUR));
        assertEquals(false, recommend(2, 6 * DAY));   // shared: weekly
        assertTrue(recommend(2, 8 * DAY));
    }

    @Test
    public void recommendButtonsStoreTheirStrategy() {
        assertTrue(recommend(0, DAY));
        RecommendDialog d = (RecommendDialog) ShadowDialog.getLatestDialog();
        // Cancel stores strategy 1 and stamps the current time. A prompt that is 0 ms old with
        // strategy 1 is then not due, as the last assert shows.
        d.findViewById(com.zixuan.gifmaker.R.id.tv_dialog_recommend_cancel).performClick();
        assertEquals(1, PreferenceUtils.getInt("RECOMMEND_SILENT_STRATEGY", 0));
        assertTrue(System.currentTimeMillis() - PreferenceUtils.getLong("last_recommend_time", 0) < HOUR);
        assertEquals(false, recommend(1, 0));
    }
}
