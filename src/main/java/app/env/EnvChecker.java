package app.env;

import com.brivaza.gifmaker.base.BaseApplication;

public class EnvChecker {

    /**
     * True unless the application's channel name equals the test channel.
     */
    public static boolean isNotTestEnv() {
        return !BaseApplication.channelName.equals("zx_test");
    }
}
