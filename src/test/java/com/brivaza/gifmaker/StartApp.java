package com.brivaza.gifmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The app's start command (README): starts the server stand-in, points the app at it, launches the
 * manifest's launcher activity through the real application, accepts the privacy terms, follows every
 * screen the app opens, and saves a PNG of each screen (and of each page of a tabbed screen) under
 * target/screenshots, printing their names. Run with
 * {@code mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File dir = new File("target/screenshots");
    private int count;

    @Test
    public void start() throws Exception {
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        dir.mkdirs();
        for (int screens = 0; intent != null && screens < 8; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            String name = type.getSimpleName();
            shot(activity.getWindow().getDecorView(), name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shot(dialog.getWindow().getDecorView(), name + "-dialog");
                // the privacy terms: accept them
                View accept = dialog.findViewById(app.getResources().getIdentifier("tv_dialog_guide_submit", "id", app.getPackageName()));
                if (accept != null) {
                    accept.performClick();
                }
            }
            TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
            for (int i = 1; tabs != null && i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                settle();
                shot(activity.getWindow().getDecorView(), name + "-page" + (i + 1));
            }
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                settle();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void shot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
