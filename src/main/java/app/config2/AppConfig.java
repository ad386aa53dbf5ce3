/*
 * Build constants fixed at compile time for a release, non-debug build with version code 1 and
 * name 1.0.
 */
package app.config2;

public final class AppConfig {
    public static final boolean debug = false;
    public static final String applicationId = "com.tourye.library";
    public static final String buildType = "release";
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
