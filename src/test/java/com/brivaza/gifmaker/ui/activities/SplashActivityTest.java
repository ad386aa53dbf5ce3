/*
 * Runs SplashActivity against a local AppServer through consent, the audit-config fetch, the ad
 * path and the retry after a network error, checking which activity it starts and what it stores.
 * setUp starts a server for each test and stores its URL both in the system property and in
 * server, so retryAfterServerComesBack can switch back to it. launch resets the dialog record
 * before building, so getLatestDialog reflects that launch only. waitForStart advances the main
 * looper's clock as well as sleeping, so posted delays such as the splash ad's wait can elapse.
 */
package com.brivaza.gifmaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ads.AuditManager;
import com.brivaza.gifmaker.dialogs.PrivacyDialog;
import com.zixuan.gifmaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import appserver.AppServer;
import util.PreferenceUtils;

/** Consent, audit config from the stand-in, then home once (also through the splash ad); the retry dialog while the server is away. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = "http://127.0.0.1:" + AppServer.start(0);
        System.setProperty("gifmaker.server", server);
    }

    @After
    public void tearDown() {
        System.clearProperty("gifmaker.server");
    }

    private SplashActivity launch() {
        ShadowDialog.reset();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Up to 100 rounds of 50 ms real sleep plus 100 ms of looper time: about 5 s real and 10 s of
     * looper time, more than the 5 s ad wait. It returns null on timeout, and the caller's
     * getComponent then fails.
     */
    private Intent waitForStart(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the splash ad waits up to 5 s
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void quittingConsentClosesAndAsksAgain() {
        SplashActivity first = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog);
        // Quitting finishes the splash without setting read_protocol, so the next launch shows
        // PrivacyDialog again.
        consent.findViewById(R.id.tv_dialog_guide_quit).performClick();
        assertTrue(first.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("read_protocol", false));
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    @Test
    public void consentFetchesAuditConfigAndOpensHomeOnce() throws Exception {
        SplashActivity splash = launch();
        // The number of requests received before consent is kept, so the first request after the
        // click can be picked out by index at 422.
        int before = AppServer.received().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_guide_submit).performClick();
        Intent home = waitForStart(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean("read_protocol", false));
        AppServer.Received config = AppServer.received().get(before);
        assertEquals("/picture-edit/app/getExact?ckey=app_audit_info", config.uri);
        assertEquals("com.zixuan.gifmaker", config.header("packageName"));
        assertEquals("8", config.header("versionCode"));
        assertEquals("zx_vivo", config.header("channelName"));
        assertTrue(PreferenceUtils.getString("audit_info", "").contains("splash_limit"));
        // After a further wait and idle, no second start is queued: home is opened once, and the
        // splash finishes.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /** Consent given before, on a version the audit does not clear: the splash takes the ad path. */
    private static void consentedOnAnotherVersion() throws Exception {
        PreferenceUtils.putBoolean("read_protocol", true);
        PreferenceUtils.putBoolean("splash_permission_request", true);
        // AuditManager's static instance is cleared so the audit is decided anew. The installed
        // versionCode is set to 7, not the 8 that the app reports in the audit request.
        Field audit = AuditManager.class.getDeclaredField("instance");
        audit.setAccessible(true);
        audit.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
    }

    @Test
    public void splashAdPathRunsWhenAuditDoesNotClearThisVersion() throws Exception {
        consentedOnAnotherVersion();
        SplashActivity splash = launch();
        assertEquals(HomeActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // The splash container being visible shows that this launch took the ad path.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_activity_splash).getVisibility());
    }

    @Test
    public void adFailureWhilePausedGoesHomeOnResume() throws Exception {
        consentedOnAnotherVersion();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Polls until the ad path has shown its container; the idle at 462 then starts the 5 s
        // wait.
        for (int i = 0; i < 100 && splash.findViewById(R.id.rl_activity_splash).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();   // "no ad": the 5 s wait starts
        // While paused, 6 s of looper time pass, which is beyond the wait, yet nothing starts.
        // Home opens only after resume.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.resume();
        assertEquals(HomeActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }

    @Test
    public void retryAfterServerComesBack() throws Exception {
        PreferenceUtils.putBoolean("read_protocol", true);
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the config request fails and an AlertDialog appears.
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + deadPort);
        SplashActivity splash = launch();
        AlertDialog error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            error = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertTrue(error.isShowing());
        // The live server is restored before positive is clicked, so the retry succeeds and home
        // opens.
        System.setProperty("gifmaker.server", server);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }
}
