/*
 * Drives the whole app under Robolectric from its launcher screen onward and saves a PNG of each
 * screen it reaches. The single test walks a chain of activities: each one is built from the
 * intent the previous screen started, then photographed along with its open dialog and its tab
 * pages, and then polled for the next started activity. When a screen starts nothing, the first
 * FragmentActivity has generated photos handed to its HomeFragment as a gallery result, and four
 * named buttons are then tried in turn to move on. The helpers share the screenshot folder and a
 * running counter, so file names sort in the order the shots were taken.
 */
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
import java.util.ArrayList;
import java.util.List;

import com.brivaza.gifmaker.ui.fragments.HomeFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import appserver.AppServer;

/**
 * The app's start command (README): starts the server stand-in, points the app at it, launches the
 * manifest's launcher activity through the real application, accepts the privacy terms, follows every
 * screen the app opens, and saves a PNG of each screen (and of each page of a tabbed screen) under
 * target/screenshots, printing their names. On home it then answers the "photos to GIF" button's gallery
 * with three made photos and goes on through the photo list, the editor, the settings, the process and the
 * result screens, pressing each one's button that leads on. Run with
 * {@code mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Output folder for every shot; FileOutputStream overwrites a file with the same number and
     * name on a later run.
     */
    private final File dir = new File("target/screenshots");
    /**
     * Incremented before each shot and never reset, so the prefix keeps growing across all screens
     * of one run.
     */
    private int count;

    @Test
    public void start() throws Exception {
        // Set before the first activity is built, so every screen created by the loop already sees
        // the address.
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        dir.mkdirs();
        // Reports OpenGL ES support through the shadowed ActivityManager before any screen exists,
        // for app code that queries the device configuration.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(glEs2());
        boolean photosAnswered = false;
        // At most 12 screens are visited; the walk also ends as soon as a screen leads nowhere,
        // that is, when intent is still null after every attempt below.
        for (int screens = 0; intent != null && screens < 12; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create and resume and makes the window visible, so
            // the decor view has been laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            String name = type.getSimpleName();
            shot(activity.getWindow().getDecorView(), name);
            // Only the latest dialog is checked, and only while it is showing, so a dialog already
            // dismissed on an earlier screen is not shot again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shot(dialog.getWindow().getDecorView(), name + "-dialog");
                // the privacy terms: accept them
                View accept = dialog.findViewById(app.getResources().getIdentifier("tv_dialog_guide_submit", "id", app.getPackageName()));
                if (accept != null) {
                    accept.performClick();
                }
            }
            // This is the first TabLayout in a depth-first walk of the window. Page 1 is already
            // in the main shot, so selection starts at index 1 and the names run -page2, -page3
            // and so on.
            TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
            for (int i = 1; tabs != null && i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                settle();
                shot(activity.getWindow().getDecorView(), name + "-page" + (i + 1));
            }
            intent = null;
            // Up to 100 settles, each about 300 ms, give timers and background work roughly 30
            // seconds to start the next screen.
            for (int i = 0; i < 100 && intent == null; i++) {
                settle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            // This runs at most once per walk, on the first FragmentActivity that starts nothing
            // by itself.
            if (intent == null && !photosAnswered && activity instanceof FragmentActivity) {
                photosAnswered = true;
                // Goes back to the first tab, undoing the page walk above, before the result is
                // delivered.
                if (tabs != null) {
                    tabs.getTabAt(0).select();
                    settle();
                }
                for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (page instanceof HomeFragment) {
                        // The result goes straight to each HomeFragment found, as if the gallery
                        // had returned the three made photos with RESULT_OK.
                        page.onActivityResult(HomeFragment.REQUEST_PHOTO, Activity.RESULT_OK, PictureSelector.putIntentResult(photos()));
                    }
                }
                intent = shadowOf(app).getNextStartedActivity();
            }
            // the button that leads on from this screen, once it is ready
            for (String button : new String[]{"tv_activity_picture_list_confirm", "tv_activity_main_save", "tv_save_params_submit", "tv_gif_process"}) {
                View view = activity.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName()));
                // Only the process button is waited for, for up to 200 settles, until it reports
                // selected; the other buttons are clicked as soon as they are found.
                for (int i = 0; view != null && button.equals("tv_gif_process") && !view.isSelected() && i < 200; i++) {
                    settle();
                }
                // Once a click has started a screen, intent is set and the remaining buttons are
                // skipped. A name with no matching view in this layout gives null and is skipped
                // too.
                if (intent == null && view != null) {
                    shot(activity.getWindow().getDecorView(), name + "-done");
                    view.performClick();
                    settle();
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        }
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
     * lower 16 bits, so 0x20000 reads as 2.0.
     */
    private static android.content.pm.ConfigurationInfo glEs2() {
        android.content.pm.ConfigurationInfo info = new android.content.pm.ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        return info;
    }

    /** Three 80x60 photos in target/start: a red, a green and a blue one. */
    private List<LocalMedia> photos() throws Exception {
        List<LocalMedia> medias = new ArrayList<>();
        File folder = new File("target/start");
        folder.mkdirs();
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
        for (int i = 0; i < colours.length; i++) {
            Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            File file = new File(folder, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Only the path and the MIME type are filled in; the other LocalMedia fields keep the
            // defaults of a new instance.
            LocalMedia media = new LocalMedia();
            media.setPath(file.getAbsolutePath());
            media.setMimeType("image/png");
            medias.add(media);
        }
        return medias;
    }

    /**
     * Ten rounds run the main looper's queued tasks with a 30 ms pause after each, about 300 ms in
     * all. Work finished on background threads can post back and be run in a later round.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Walks depth-first, parent before children and first child first. It returns the root itself
     * when the root matches, and null when nothing in the tree does.
     */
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
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Two-digit counter, then the name: the third shot, if it is a dialog, becomes
        // 03-<ActivityName>-dialog.png, so a sorted listing follows capture order up to 99 shots.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
