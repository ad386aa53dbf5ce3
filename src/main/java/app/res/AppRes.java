/*
 * Exposes the app-name string resource id through non-instantiable nested holders.
 */
package app.res;

import com.zixuan.gifmaker.R;

public final class AppRes {
    private AppRes() {
    }

    public static final class StringRes {
        private StringRes() {
        }

        public static final int app_name = R.string.app_name;
    }
}
