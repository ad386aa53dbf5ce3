/*
 * Builds the user-agreement and privacy-policy page addresses from the app name returned by
 * AppInfoUtils, appended unencoded; the agreement page takes it as appName, the privacy page as
 * name.
 */
package app.font2;

import util.AppInfoUtils;

import android.content.Context;

public class AgreementUrls {


    public static String getUserAgreementUrl(Context context) {
        String name = AppInfoUtils.getAppName(context);
        String url = "http://www.agreement.example/gifmaker/useragree.html?appName=" + name;
        return url;
    }

    public static String getPrivacyUrl(Context context) {
        String name = AppInfoUtils.getAppName(context);
        String url = "http://www.agreement.example/gifmaker/privacy.html?name=" + name;
        return url;
    }
}
