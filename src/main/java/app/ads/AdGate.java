/*
 * Decides whether interstitial and splash ads may show: never on the test channel, otherwise only
 * when AuditManager's matching check returns false.
 */
package app.ads;

import app.env.EnvChecker;

public class AdGate {

    public static boolean isInterstitialAllowed() {
        if (!EnvChecker.isNotTestEnv()) {
            return false;
        }

        // 检查是否为审核包，如果是，则不在允许显示插屏广告
        return !AuditManager.getInstance().isChannelCleared();
    }

    public static boolean isSplashAllowed() {
        if (!EnvChecker.isNotTestEnv()) {
            return false;
        }

        // 检查是否为审核包，如果是，则不在允许显示开屏广告
        return !AuditManager.getInstance().isSplashCleared();
    }
}
