package app.config;

/**
 * Compile-time build constants: debug flag, package name, build type, channel, version code and
 * name, and the base service URL.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.example.gifmaker";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "zx_vivo";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.0.8";

    public static final String BASE_URL = "https://service.example";
}
