/*
 * Drives HomeActivity under Robolectric against a local AppServer and checks the jobs that its
 * start and its pages trigger: startup config stored in preferences, the update dialog downloading
 * an APK and starting the installer, the back-press exit round trip, cache clearing, and the
 * sister-app rows. setUp points the "gifmaker.server" system property at a newly started server
 * and resets the dialog, Glide and DownloadManager singletons, so no test sees another test's
 * context or dialogs; tearDown clears the property again. Work that finishes on other threads is
 * awaited with idleUntil, which alternates real sleeps with idling the main looper so that results
 * posted back to the main thread get to run.
 */
package com.brivaza.gifmaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.dialogs.UpdateDialog;
import com.brivaza.gifmaker.services.CacheClearService;
import com.google.android.material.tabs.TabLayout;
import com.gartano.downloader.DownloadManager;
import com.zixuan.gifmaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import util.PreferenceUtils;

/** Jobs started from the home shell: config prefetch, update download, exit, cache, sister apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppServer.start(0) returns the port, which becomes part of the base URL stored under the
        // key these tests set for every server-backed case.
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        // Clears the latest-dialog record, so getLatestDialog cannot return a dialog left over
        // from an earlier test.
        ShadowDialog.reset();
        Glide.tearDown();   // Glide and DownloadManager keep the first test's context in their singletons
        // DownloadManager's private static instance is nulled by reflection, so the next
        // getInstance call builds a manager for this test's application.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps this test's server address from leaking into later tests in
        // the same JVM.
        System.clearProperty("gifmaker.server");
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about 10 s of real time, and idles the main
     * looper after each sleep so that posted callbacks run. The final assert makes a timeout fail
     * the test instead of passing silently.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private HomeActivity home() {
        // setup() drives create, start, resume and visible, so the activity is ready to be clicked
        // when it is returned.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Selecting the tab switches the page. Idling afterwards lets the page attach before the
     * caller looks up its views; page 3 holds the rl_fragment_mine_* rows.
     */
    private void showPage(HomeActivity home, int page) {
        ((TabLayout) home.findViewById(R.id.tab_activity_home)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupConfigIsStored() throws Exception {
        PreferenceUtils.putString("default_engine", "https://pic.sogou.com/pics?query=");
        home();
        // All four keys are awaited together because each one is written asynchronously after the
        // fetch.
        idleUntil(() -> !PreferenceUtils.getString("tyepface_site", "").isEmpty()
                && !PreferenceUtils.getString("share_address", "").isEmpty()
                && !PreferenceUtils.getString("user_group_info", "").isEmpty()
                && !PreferenceUtils.getString("search_engine", "").isEmpty());
        assertEquals("https://api.example/files/gifmaker-1.0.9.apk", PreferenceUtils.getString("share_address", ""));
        assertTrue(PreferenceUtils.getString("user_group_info", "").contains("groupKey"));
        assertTrue(PreferenceUtils.getString("tyepface_site", "").contains("typeface_site"));
        assertEquals("https://pic.sogou.com/pics?query=", PreferenceUtils.getString("default_engine", ""));
        // A non-empty cache_uuid shows that startup also stores a cache id.
        assertFalse(PreferenceUtils.getString("cache_uuid", "").isEmpty());
    }

    @Test
    public void mineUpdateDownloadsAndAsksInstaller() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        HomeActivity home = home();
        // The activity opens an UpdateDialog on its own at startup. Cancelling it, and the reset
        // at 107, ensure that the wait at 109 is satisfied only by the dialog opened from the Mine
        // row.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);   // the automatic check
        ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog_update_cancel).performClick();
        showPage(home, 3);
        ShadowDialog.reset();
        home.findViewById(R.id.rl_fragment_mine_update).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.bt_dialog_update_confirm).performClick();
        // The test peeks rather than takes the intent, so the VIEW intent is still queued for
        // getNextStartedActivity at 116.
        idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The APK is handed to the installer as a content URI from the app's file provider, not as
        // a file path.
        assertEquals("content", apk.getScheme());
        assertEquals("com.zixuan.gifmaker.fileprovider", apk.getAuthority());
        // A progress of 100 shows that the dialog followed the download to its end.
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.progress_dialog_update)).getProgress());
        // A single file in the download directory whose length equals the served APK's length
        // shows that the download completed and left nothing else beside it.
        File[] done = app.getExternalFilesDir("download").listFiles();
        assertEquals(1, done.length);
        assertEquals(new File(AppServer.DATA, "files/gifmaker-1.0.9.apk").length(), done[0].length());
        ((UpdateDialog) update).onStateChanged(null);   // a state change without a task is let go
    }

    @Test
    public void backOnFirstPageOpensRetentionAndItsConfirmClosesHome() {
        HomeActivity home = home();
        // Back on the first page does not finish the activity; it starts DetainmentActivity for a
        // result.
        home.onBackPressed();
        Intent retention = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DetainmentActivity.class.getName(), retention.getComponent().getClassName());
        // A cancelled result keeps home open. Only RESULT_OK with the extra "exit" set to 1
        // finishes it.
        shadowOf(home).receiveResult(retention, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(retention, Activity.RESULT_OK, new Intent().putExtra("exit", 1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void cacheServiceStartsForLeftoversAndMineClearsGlideCache() throws Exception {
        // A leftover frame folder under cache is what makes the start launch CacheClearService,
        // which is asserted at 146.
        File cache = new File(app.getExternalFilesDir(""), "cache/old-uuid");
        cache.mkdirs();
        new FileOutputStream(new File(cache, "1.png")).close();
        HomeActivity home = home();
        assertEquals(CacheClearService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A file is put in Glide's photo cache so the Mine cache row has something to delete. The
        // toast appears at once, while the deletion is awaited afterwards.
        File glideCache = Glide.getPhotoCacheDir(app);
        new FileOutputStream(new File(glideCache, "entry.0")).close();
        showPage(home, 3);
        home.findViewById(R.id.rl_fragment_mine_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> !new File(glideCache, "entry.0").exists());
    }

    @Test
    public void sisterAppRowsOpenAppOrMarket() {
        // A store activity that handles VIEW intents with the market scheme is registered, so the
        // market intent resolves when the image row is clicked.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        PackageInfo idPhoto = new PackageInfo();
        idPhoto.packageName = "com.yiheng.idphoto";
        // Only the id-photo package is installed. Its row therefore launches that app's
        // SplashActivity directly, while the image-editor row falls back to a market details URI.
        shadowOf(app.getPackageManager()).installPackage(idPhoto);
        HomeActivity home = home();
        View image = home.findViewById(R.id.rl_fragment_app_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals("market://details?id=com.brivaza.imageeditor", shadowOf(app).getNextStartedActivity().getDataString());
        home.findViewById(R.id.rl_fragment_app_idphoto).performClick();
        assertEquals(new ComponentName("com.yiheng.idphoto", "com.yiheng.idphoto.ui.activities.SplashActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
