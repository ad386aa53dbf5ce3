/*
 * Holds one process-wide Android Context; setContext must be called before getContext, which
 * otherwise throws.
 */
package app.cache;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("not inited, need invoke App.init(Context)");
        }
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
