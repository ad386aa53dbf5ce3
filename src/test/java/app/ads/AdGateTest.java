/*
 * Checks which ad kinds AdGate allows for a given audit JSON stored under "audit_info" and the
 * application's channel name. newLaunch clears AuditManager's static instance by reflection before
 * every test. restoreChannel puts the channel back after every test, so a channel changed by one
 * test cannot leak into the next. gates stores the JSON, then reads both AdGate checks as one
 * "interstitial splash" string.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import com.brivaza.gifmaker.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import util.PreferenceUtils;

/**
 * AuditManager reads "audit_info" once per process; each test starts from a fresh application and no
 * instance, as a new launch does. This build is channel zx_vivo, version 8.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    @Before
    public void newLaunch() throws Exception {
        Field instance = AuditManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreChannel() {
        BaseApplication.channelName = "zx_vivo";
    }

    /** "interstitial splash" as AdGate allows them. */
    private String gates(String auditInfo) {
        // null leaves the preference unset, so the gates see no audit data at all.
        if (auditInfo != null) {
            PreferenceUtils.putString("audit_info", auditInfo);
        }
        return AdGate.isInterstitialAllowed() + " " + AdGate.isSplashAllowed();
    }

    @Test
    public void noAuditInfoShowsNoAds() {
        assertEquals("false false", gates(null));
    }

    @Test
    public void channelClearedForThisVersionShowsNoAds() {
        assertEquals("false false", gates("{\"audit\":[{\"channel\":[\"zx_oppo\",\"zx_vivo\"],\"version\":8,"
                + "\"splash_limit\":[]}]}"));
    }

    @Test
    public void channelClearedForAnotherVersionShowsAds() {
        // Version 7 is not this build's, so the entry is ignored even though both of its lists
        // name zx_vivo.
        assertEquals("true true", gates("{\"audit\":[{\"channel\":[\"zx_vivo\"],\"version\":7,"
                + "\"splash_limit\":[\"zx_vivo\"]}]}"));
    }

    @Test
    public void splashOnlyClearanceKeepsInterstitials() {
        // zx_vivo is missing from channel but present in splash_limit, so only the splash is
        // withheld.
        assertEquals("true false", gates("{\"audit\":[{\"channel\":[\"zx_oppo\"],\"version\":8,"
                + "\"splash_limit\":[\"zx_vivo\"]}]}"));
    }

    @Test
    public void testChannelShowsNoAds() {
        BaseApplication.channelName = "zx_test";
        assertEquals("false false", gates("{\"audit\":[{\"channel\":[\"zx_oppo\"],\"version\":8,"
                + "\"splash_limit\":[]}]}"));
    }
}
