/*
 * Starts AdviceFeedbackActivity with gifmaker.server pointed at the local AppServer, fills the
 * content and contact fields and clicks submit. Each test then checks the latest toast and the
 * requests AppServer recorded for the feedback path. Posts are counted before and after each
 * submit, so the checks only count the request that submit adds.
 */
package com.brivaza.gifmaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zixuan.gifmaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

import appserver.AppServer;

/** Feedback is refused without content and otherwise posted as a form with both fields. */
@RunWith(RobolectricTestRunner.class)
public class AdviceFeedbackActivityTest {
    private AdviceFeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        activity = Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not inherit this server address.
        System.clearProperty("gifmaker.server");
    }

    private List<AppServer.Received> feedbackPosts() {
        List<AppServer.Received> all = AppServer.received();
        // Keeps only requests to the feedback save path.
        all.removeIf(r -> !r.uri.startsWith("/picture-edit/feedback/save"));
        return all;
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        int before = feedbackPosts().size();
        ((EditText) activity.findViewById(R.id.edt_activity_advice_phone)).setText("13800000000");
        activity.findViewById(R.id.tv_activity_advice_submit).performClick();
        // The pause gives a request, had one been sent, time to reach the server before the count
        // is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast must be the refusal message for empty content.
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedbackPosts().size());
    }

    @Test
    public void contentAndContactArePostedAsForm() throws Exception {
        int before = feedbackPosts().size();
        ((EditText) activity.findViewById(R.id.edt_activity_advice_content)).setText("希望支持更多滤镜");
        ((EditText) activity.findViewById(R.id.edt_activity_advice_phone)).setText("qq 10001");
        activity.findViewById(R.id.tv_activity_advice_submit).performClick();
        // Polls for up to 100 x 50 ms = 5 s for the success toast, idling the looper each time so
        // the response callback can run.
        for (int i = 0; i < 100 && !"提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<AppServer.Received> posts = feedbackPosts();
        assertEquals(before + 1, posts.size());
        AppServer.Received post = posts.get(posts.size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.header("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The form body is decoded first, since form encoding escapes the Chinese text and the
        // space in "qq 10001".
        String body = URLDecoder.decode(post.body, "UTF-8");
        assertTrue(body, body.contains("content=希望支持更多滤镜"));
        assertTrue(body, body.contains("contactUs=qq 10001"));
        // The activity stays open after a successful submit.
        assertFalse(activity.isFinishing());
    }
}
