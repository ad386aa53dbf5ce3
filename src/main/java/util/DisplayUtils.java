/*
 * Converts dp and sp to pixels and reads the screen size from display metrics; the overloads
 * without a Context use AppGlobals.context, which must be set first.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tourye.library.base.AppGlobals;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        float density = AppGlobals.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = AppGlobals.context.getResources()
                .getDisplayMetrics();

        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = AppGlobals.context.getResources()
                .getDisplayMetrics();

        return displayMetrics.heightPixels;
    }

    public static int spToPx(int sp) {
        // scaledDensity also includes the user's font scale, so sp results grow with the system
        // text size setting.
        float scale = AppGlobals.context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
