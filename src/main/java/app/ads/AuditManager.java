/*
 * Reads a JSON audit list from preferences once, in a lazily created shared instance, and checks
 * it against the app's current channel and version code. AdGate turns a true result from either
 * check into a ban on the matching ad type. The splash check starts with the channel check, so a
 * channel match bans both ad types.
 */
package app.ads;

import com.google.gson.Gson;
import util.PreferenceUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.ClearVersion;
import com.brivaza.gifmaker.utils.AppUtils;

public class AuditManager {

    private static AuditManager instance;

    private final String auditInfo;

    private ClearVersion audit;

    /**
     * The audit list is parsed once here with Gson, so this instance never sees later preference
     * changes; an empty stored string leaves audit null.
     */
    private AuditManager() {
        auditInfo = PreferenceUtils.getString("audit_info", "");
        if (TextUtils.isEmpty(auditInfo)) {
            return;
        }
        audit = new Gson().fromJson(auditInfo, ClearVersion.class);
    }

    /**
     * Returns milliseconds since first install, or 0 when the package lookup fails.
     */
    private long getInstallAgeMillis() {
        long millis = 0;
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        try {

            PackageInfo info = pm.getPackageInfo(BaseApplication.appContext.getPackageName(), 0);
            long installTime = info.firstInstallTime;

            millis = System.currentTimeMillis() - installTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return millis;
    }

    public static AuditManager getInstance() {
        if (null == instance) {
            instance = new AuditManager();
        }
        return instance;
    }

    /**
     * True when no audit list was stored, or when some entry's channel contains the current
     * channel and its version equals the current version code.
     */
    public boolean isChannelCleared() {
        if (audit == null) {
            return true;
        }

        // 获取当前渠道和版本号
        int version = AppUtils.getVersionCode(BaseApplication.appContext);
        String channel = AppUtils.getChannel(BaseApplication.appContext);

        for (ClearVersion.Audit entry : audit.getAudit()) {
            if (entry.getChannel().contains(channel) && entry.getVersion() == version) {
                return true;
            }
        }

        return false;
    }

    public boolean isSplashCleared() {
        if (isChannelCleared()) {
            return true;
        }

        // 获取当前渠道和版本号
        int version = AppUtils.getVersionCode(BaseApplication.appContext);
        String channel = AppUtils.getChannel(BaseApplication.appContext);

        for (ClearVersion.Audit entry : audit.getAudit()) {
            if (entry.getSplash_limit().contains(channel) && entry.getVersion() == version) {
                return true;
            }
        }

        return false;
    }
}
