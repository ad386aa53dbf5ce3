/*
 * Tests StickerDownloadActivity's long-press saving: a long press on an image, confirmed in a
 * dialog, stores the image in the app's net_sticker folder and finishes with RESULT_OK and the
 * file's "path". longPressAndSave drives one press on a fresh page, and savedFile checks the
 * result and where the file went. The cases cover a base64 data URI decoded to PNG, an http image
 * copied byte for byte from the local server, and a press on a link, which must show no dialog and
 * return nothing.
 */
package com.brivaza.gifmaker.tools;

import static com.brivaza.gifmaker.fonts.FontsTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.WebView;

import com.brivaza.gifmaker.ui.activities.StickerDownloadActivity;
import com.zixuan.gifmaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

/** A long-pressed web image is saved into the app's net_sticker folder and returned as "path". */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only this address is needed here, for image and link URLs; this class does not set the
        // gifmaker.server property.
        server = "http://127.0.0.1:" + AppServer.start(0);
    }


    /** Long-presses an image of the given address, confirms, and returns the page once it finished. */
    private static StickerDownloadActivity longPressAndSave(int hitType, String extra) throws Exception {
        // Storage permissions are granted before the page is built, so saving is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StickerDownloadActivity page = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_sticker_download);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
        // The dialog that was latest before the press lets the non-image case prove that no new
        // dialog appeared.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // WebView.performLongClick asks the (absent) Chromium provider; call the page's own listener
        boolean consumed = shadowOf(web).getOnLongClickListener().onLongClick(web);
        if (hitType != WebView.HitTestResult.IMAGE_TYPE) {
            assertFalse(consumed);
            assertTrue(before == ShadowDialog.getLatestDialog());
            return page;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page finishes after saving, so waiting on isFinishing waits for the whole save to
        // complete.
        idleUntil(page::isFinishing);
        return page;
    }

    private static File savedFile(Activity page) {
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The "path" extra names the saved file; its parent must be exactly net_sticker under the
        // external files dir.
        File file = new File(shadowOf(page).getResultIntent().getStringExtra("path"));
        assertEquals(new File(page.getExternalFilesDir(""), "net_sticker"), file.getParentFile());
        return file;
    }

    @Test
    public void dataUriIsDecodedToPngInStickerFolder() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 12x7 solid red PNG is sent as a base64 data URI; NO_WRAP keeps the encoding free of
        // line breaks inside the URI.
        String uri = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        File file = savedFile(longPressAndSave(WebView.HitTestResult.IMAGE_TYPE, uri));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(12, saved.getWidth());
        assertEquals(7, saved.getHeight());
        // Size and the colour of one inner pixel show that the decoded PNG is the same image.
        assertEquals(Color.RED, saved.getPixel(3, 3));
    }

    @Test
    public void httpImageIsDownloadedAsIs() throws Exception {
        File file = savedFile(longPressAndSave(WebView.HitTestResult.IMAGE_TYPE, server + "/files/gif/sample.gif"));
        // An http image is stored with the server's exact bytes, not re-encoded.
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/gif/sample.gif").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void longPressOnNonImageDoesNothing() throws Exception {
        // SRC_ANCHOR_TYPE stands for a link. The page must stay open with no result intent.
        StickerDownloadActivity page = longPressAndSave(WebView.HitTestResult.SRC_ANCHOR_TYPE, server + "/x.html");
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getResultIntent());
    }
}
