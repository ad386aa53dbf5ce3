/*
 * Builds a market details intent for a package, then either checks that some activity can handle
 * it or starts it. A short toast shows when no market app answers. Both openMarket overloads end
 * in openMarketPage.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens an app's page in the device's app market.
 */
public final class MarketUtils {
    private MarketUtils() {
    }

    private static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because callers may pass a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isMarketAvailable(Context context) {
        // Checks with the app's own package name; any activity that handles market links counts.
        return !context.getPackageManager().queryIntentActivities(marketIntent(context.getPackageName()), 0).isEmpty();
    }

    public static void openMarketPage(Context context, String packageName) {
        try {
            context.startActivity(marketIntent(packageName));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openMarket(Context context, String packageName) {
        openMarketPage(context, packageName);
    }

    public static void openMarket(Activity activity) {
        openMarketPage(activity, activity.getPackageName());
    }
}
