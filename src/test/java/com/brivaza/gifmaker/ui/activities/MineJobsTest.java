/*
 * Exercises single screens in isolation and checks what each click leaves behind: the Mine share
 * row, the comment prompt buttons, the user-group page, the about page with its protocol pages and
 * personalisation switch, the retention screen, and CacheClearService. Each test builds a screen
 * with Robolectric and reads the started intent from the shadow, or reads the result code,
 * preferences or files. All checks run synchronously except the service test, which polls until
 * the service stops itself. Tests that depend on a stored value seed it through PreferenceUtils
 * before building or clicking.
 */
package com.brivaza.gifmaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivaza.gifmaker.dialogs.CommentDialog;
import com.brivaza.gifmaker.services.CacheClearService;
import com.brivaza.gifmaker.ui.fragments.MineFragment;
import com.brivaza.gifmaker.utils.CommentPromptUtils;
import com.zixuan.gifmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import util.PreferenceUtils;

/** Jobs of the Mine page and the exit/cache screens, each from its screen's entry to its result. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareRowCarriesStoredAddressOrMarketWording() {
        // A bare FragmentActivity hosts MineFragment, so the row is tested without HomeActivity's
        // startup jobs. commitNow attaches the fragment synchronously, so its views can be found
        // at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        // With share_address unset, the text carries the market wording. After an address is
        // stored, the same click produces text ending with that address.
        host.findViewById(R.id.rl_fragment_mine_share).performClick();
        assertTrue(sharedText(host).contains("请前往应用市场搜索"));
        PreferenceUtils.putString("share_address", "https://api.example/files/gifmaker-1.0.9.apk");
        host.findViewById(R.id.rl_fragment_mine_share).performClick();
        assertTrue(sharedText(host).endsWith("https://api.example/files/gifmaker-1.0.9.apk"));
    }

    /**
     * The share row starts a chooser, so the real SEND intent is read from the chooser's
     * EXTRA_INTENT.
     */
    private String sharedText(Activity host) {
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void commentPromptButtons() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] buttons = {R.id.tv_dialog_comment_thumb, R.id.tv_dialog_comment_negative, R.id.tv_dialog_comment_cancel};
        // Each pass sets silent_strategy back to 0 so the prompt is due, then clicks one button
        // and checks that it stores its index plus one. Thumb stores 1 and opens the market page,
        // negative stores 2 and opens AdviceFeedbackActivity, and cancel stores 3.
        for (int i = 0; i < buttons.length; i++) {
            PreferenceUtils.putInt("silent_strategy", 0);
            CommentPromptUtils.showCommentPromptIfDue(activity);
            CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(i + 1, PreferenceUtils.getInt("silent_strategy", 0));
            // Taking the intent here removes it from the queue, so the next pass reads only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (i == 0) {
                assertEquals("market://details?id=com.zixuan.gifmaker", started.getDataString());
            } else if (i == 1) {
                assertEquals(AdviceFeedbackActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void userGroupShowsAndJoins() {
        // The page reads the group's name and number from this stored JSON, and the join uses its
        // groupKey.
        PreferenceUtils.putString("user_group_info", "{\"groupName\":\"GIF群\",\"groupNumber\":\"123456\",\"groupKey\":\"k1\"}");
        UserGroupActivity activity = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
        assertEquals("GIF群", ((TextView) activity.findViewById(R.id.tv_activity_user_group_name)).getText().toString());
        assertEquals("123456", ((TextView) activity.findViewById(R.id.tv_activity_user_group_number)).getText().toString());
        // With activity checking on and nothing installed to handle the join URI, the click ends
        // in the toast. With checking off, the join intent is recorded, and its data starts with
        // the join scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.tv_activity_user_group_submit).performClick();
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.findViewById(R.id.tv_activity_user_group_submit).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
    }

    @Test
    public void aboutPagesAndPersonalisedSwitch() {
        // No server is started on this port; only the URL prefixes that the protocol pages load
        // are compared. The finally block clears the property even when an assert fails.
        System.setProperty("gifmaker.server", "http://127.0.0.1:8089");
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            int[] rows = {R.id.rl_activity_about_protocol, R.id.rl_activity_about_privacy};
            String[] pages = {"http://127.0.0.1:8089/gifmaker/useragree.html?appName=", "http://127.0.0.1:8089/gifmaker/privacy.html?name="};
            for (int i = 0; i < rows.length; i++) {
                about.findViewById(rows[i]).performClick();
                Intent intent = shadowOf(about).getNextStartedActivity();
                // The intent started by each about row is replayed into ProtocolActivity. Its
                // WebView's last loaded URL must begin with that row's page, and the assert
                // message prints the actual URL.
                ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
                String url = shadowOf((WebView) page.findViewById(R.id.web_activity_protocol)).getLastLoadedUrl();
                assertTrue(url, url.startsWith(pages[i]));
            }
            Switch sw = about.findViewById(R.id.switch_activity_about);
            assertTrue(sw.isChecked());
            // Unchecking only asks first: state_custom_service stays true until the dialog's
            // positive button is clicked.
            sw.setChecked(false);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            assertTrue(PreferenceUtils.getBoolean("state_custom_service", true));
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(PreferenceUtils.getBoolean("state_custom_service", true));
            // A newly built AboutActivity shows the switch off, so the stored false is what sets
            // the switch.
            assertFalse(((Switch) Robolectric.buildActivity(AboutActivity.class).setup().get()
                    .findViewById(R.id.switch_activity_about)).isChecked());
        } finally {
            System.clearProperty("gifmaker.server");
        }
    }

    @Test
    public void retentionConfirmReturnsExit() {
        // Cancel finishes with RESULT_CANCELED. Certain returns RESULT_OK with exit set to 1,
        // which is the result HomeActivity acts on in HomeJobsTest.
        DetainmentActivity stay = Robolectric.buildActivity(DetainmentActivity.class).setup().get();
        stay.findViewById(R.id.tv_activity_detainment_cancel).performClick();
        assertTrue(stay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stay).getResultCode());
        DetainmentActivity leave = Robolectric.buildActivity(DetainmentActivity.class).setup().get();
        leave.findViewById(R.id.tv_activity_detainment_certain).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(leave).getResultCode());
        assertEquals(1, shadowOf(leave).getResultIntent().getIntExtra("exit", 0));
    }

    @Test
    public void cacheServiceEmptiesCacheFolder() throws Exception {
        // Both a nested frame folder and a loose file must go, while the cache directory itself is
        // kept.
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "cache");
        File frames = new File(cache, "uuid-1");
        frames.mkdirs();
        new FileOutputStream(new File(frames, "1.png")).close();
        new FileOutputStream(new File(cache, "x.tmp")).close();
        // The service is started with flags 0 and startId 1, then polled up to 100 times 20 ms
        // apart, about 2 s, until it stops itself.
        CacheClearService service = Robolectric.buildService(CacheClearService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
    }
}
