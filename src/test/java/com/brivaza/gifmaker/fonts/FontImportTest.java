/*
 * Tests font import on the font manager's import page. They drive the pick intent and the name
 * dialog, then wait for the task's toast. A picked font is copied, with a JPEG preview, into the
 * app's external files under font/<hash of the URI string>/<name>/. A text file is refused and
 * leaves no folder, and a content URI that has no file path is named by its display name.
 */
package com.brivaza.gifmaker.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.ui.activities.TypefaceManageActivity;
import com.zixuan.gifmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import app.lib.common.util.HashUtils;
import util.IoUtils;

/** Importing a font file from the font manager's import page; a file that is no font is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontImportTest {

    /** Picks the file on the import page, confirms the suggested name, waits for the task's toast. */
    private static void importFile(TypefaceManageActivity activity, Uri file, String toast) throws Exception {
        // The import button launches the picker for a result, which the shadow captures.
        activity.findViewById(R.id.tv_fragment_import_ok).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picker's answer back as if the user had chosen this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling above lets the name dialog, prefilled with a suggested name, appear.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(name.isShowing());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import finishes asynchronously, so the test waits until the latest toast matches the
        // expected text.
        FontsTest.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void importCopiesFontUnderHashAndNameAndRefusesNonFont() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "Mono.ttf");
        // Copies a font bundled with the app into the cache so it can be picked as a file URI.
        try (InputStream is = app.getAssets().open("fonts/DejaVuSansMono.ttf")) {
            IoUtils.copyToFile(is, source);
        }
        // A text file given a .ttf name checks that the content, not the extension, decides
        // validity.
        File text = new File(app.getCacheDir(), "notes.ttf");
        try (FileOutputStream os = new FileOutputStream(text)) {
            os.write("just some text, not a font".getBytes());
        }
        TypefaceManageActivity activity = Robolectric.buildActivity(TypefaceManageActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_activity_typeface_manage)).setCurrentItem(1);
        // Lets the pager settle on page 1, the import page, before its button is used.
        shadowOf(Looper.getMainLooper()).idle();

        importFile(activity, Uri.fromFile(source), "导入成功");
        // The folder name is Mono, the file name without its extension, under the hash of the
        // picked URI's string.
        File fontDir = new File(app.getExternalFilesDir(""), "font/" + HashUtils.hash(Uri.fromFile(source).toString()) + "/Mono");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(fontDir, "Mono.ttf").toPath()));
        // The class runs in native graphics mode, so the preview is really drawn and non-empty.
        assertTrue(new File(fontDir, "Mono.jpg").length() > 0);

        importFile(activity, Uri.fromFile(text), "字体无效");
        // A refused file leaves no folder under its URI's hash.
        assertFalse(new File(app.getExternalFilesDir(""), "font/" + HashUtils.hash(Uri.fromFile(text).toString())).exists());

        // a provider that has no file-path column (the app's own FileProvider): named by its display name
        Uri shared = FileProvider.getUriForFile(app, "com.zixuan.gifmaker.fileprovider", source);
        // The shadow content resolver serves these bytes when the URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new FileInputStream(source));
        importFile(activity, shared, "导入成功");
        // The display name Mono.ttf again gives Mono; the different URI string hashes to its own
        // folder.
        assertTrue(new File(app.getExternalFilesDir(""), "font/" + HashUtils.hash(shared.toString()) + "/Mono/Mono.ttf").isFile());
    }
}
