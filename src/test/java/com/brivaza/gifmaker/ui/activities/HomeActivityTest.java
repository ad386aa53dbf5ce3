/*
 * Launches HomeActivity with BaseApplication.versionCode set to a chosen installed version. It
 * waits until AppServer has recorded a new app/info request, then idles the looper and returns
 * whichever dialog is showing. Installed versions 9, 8 and 0 are checked to give no dialog, an
 * update dialog that back closes, and one that ignores back and finishes home when cancelled.
 * versionCode is a static field, so tearDown restores the value captured when the test object was
 * built.
 */
package com.brivaza.gifmaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.HomeTabBean;
import com.brivaza.gifmaker.dialogs.UpdateDialog;
import com.brivaza.gifmaker.ui.adapters.HomeAdapter;
import com.brivaza.gifmaker.ui.fragments.CompressFragment;
import com.brivaza.gifmaker.ui.fragments.HomeFragment;
import com.brivaza.gifmaker.ui.fragments.MineFragment;
import com.brivaza.gifmaker.ui.fragments.RingFragment;
import com.google.android.material.tabs.TabLayout;
import com.zixuan.gifmaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import appserver.AppServer;

/** The home tabs follow the pages; the update rule against the stand-in's app/info (versionCode 9, sincevsCode 1). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Captured when the test object is built, so tearDown can restore the static after each test.
     */
    private final int installed = BaseApplication.versionCode;

    @Before
    public void setUp() throws Exception {
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        // Cleared so getLatestDialog cannot return a dialog left over from an earlier test.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        BaseApplication.versionCode = installed;
        System.clearProperty("gifmaker.server");
    }

    /** Starts home with the given installed versionCode and returns the dialog shown once app/info has answered. */
    private Dialog startHome(int versionCode, HomeActivity[] home) throws Exception {
        // Set before the activity is built, so its startup run sees the chosen version.
        BaseApplication.versionCode = versionCode;
        int asked = infoRequests();
        home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits up to 100 x 50 ms for the app/info request count to grow past its value before
        // launch.
        for (int i = 0; i < 100 && infoRequests() == asked; i++) {
            Thread.sleep(50);
        }
        // Ten more rounds of sleep and idle, about 500 ms, let the response be handled on the main
        // thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was created but is no longer showing counts as no dialog.
        return d != null && d.isShowing() ? d : null;
    }

    private int infoRequests() {
        int n = 0;
        for (AppServer.Received r : AppServer.received()) {
            if (r.uri.equals("/picture-edit/app/info")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void tabsFollowPagesBothWays() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        // Version 9 keeps any update dialog out of the way of the tab checks.
        startHome(9, home);
        ViewPager pager = home[0].findViewById(R.id.vp_activity_home);
        TabLayout tabs = home[0].findViewById(R.id.tab_activity_home);
        HomeAdapter adapter = (HomeAdapter) pager.getAdapter();
        assertEquals(HomeTabBean.values().length, adapter.getCount());
        // One tab per page, and one page per HomeTabBean value.
        assertEquals(adapter.getCount(), tabs.getTabCount());
        Class<?>[] pages = {HomeFragment.class, CompressFragment.class, RingFragment.class, MineFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertSame(pages[i], adapter.getItem(i).getClass());
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
        // Setting the page directly must move the selected tab as well.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        // Back from page 1 returns to page 0 with the tab following, instead of leaving the
        // activity.
        home[0].onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void noDialogWhenInstalledVersionIsCurrent() throws Exception {
        assertNull(startHome(9, new HomeActivity[1]));
    }

    @Test
    public void optionalUpdateCanBeClosed() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        Dialog d = startHome(8, home);
        assertTrue(d instanceof UpdateDialog);
        // The dialog shows the offered version as a label.
        assertEquals("v1.0.9", ((android.widget.TextView) d.findViewById(R.id.tv_dialog_update_version)).getText().toString());
        // Back dismisses the optional dialog and leaves home open.
        d.onBackPressed();
        assertFalse(d.isShowing());
        assertFalse(home[0].isFinishing());
    }

    @Test
    public void forcedUpdateBelowSincevsCodeClosesHomeWhenCancelled() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        Dialog d = startHome(0, home);
        assertTrue(d instanceof UpdateDialog);
        // Back is ignored here; only the cancel button closes the dialog, and it finishes home as
        // well.
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.img_dialog_update_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(home[0].isFinishing());
    }
}
