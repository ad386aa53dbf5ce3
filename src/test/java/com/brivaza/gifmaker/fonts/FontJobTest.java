/*
 * Runs the whole text-font path inside the main editor, against the local app server: it opens the
 * editor on two blank photos, types text in the text tool, downloads the online font on the font
 * page, and selects it. It then checks that the newest sticker carries that text and the
 * downloaded file. Drawing the sticker must put the font's typeface on its paint, and that paint
 * must measure text as monospaced.
 */
package com.brivaza.gifmaker.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.sticker.TextStickerItem;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.zixuan.gifmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import appserver.AppServer;

/** Fonts from the editor: the text tool's 字体 page downloads an online font and the text sticker draws with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontJobTest {

    @Test
    public void onlineFontDownloadedInTheTextToolDrawsTheTextSticker() throws Exception {
        // The app reads the server address from this system property, so it must be set before any
        // activity starts; AppServer.start returns the port used in the address.
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 reports OpenGL ES
        // 2.0 to whatever asks the ActivityManager.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ArrayList<String> photos = new ArrayList<>();
        // Two blank 80x60 PNGs in the cache directory are the photos the editor opens, passed as
        // the "path" list together with TYPE_PHOTO.
        for (int i = 0; i < 2; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".png");
            ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
            photos.add(photo.getPath());
        }
        Intent intent = new Intent(app, MainActivity.class).putExtra("type", MainActivity.TYPE_PHOTO)
                .putStringArrayListExtra("path", photos);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A condition that is already true makes idleUntil drain the main looper once and return.
        FontsTest.idleUntil(() -> true);

        // the 文字 tab, then its 字体 page: default, asset font, online font, "more"
        RecyclerView tools = main.findViewById(R.id.recycler_activity_main_function);
        // Adapter position 1 of the tool list is taken to be the text tool; the wait below ends
        // once its fragment's tab bar exists.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        FontsTest.idleUntil(() -> main.findViewById(R.id.tab_fragment_text_sticker) != null);
        ((EditText) main.findViewById(R.id.edt_fragment_text_sticker)).setText("iiWW");
        ((TabLayout) main.findViewById(R.id.tab_fragment_text_sticker)).getTabAt(4).select();
        RecyclerView fonts = main.findViewById(R.id.recycler_text_sticker_typeface);
        // The font page is ready only once its adapter is set and all four rows (default, asset,
        // online, "more") are laid out, because the next lines index children directly.
        FontsTest.idleUntil(() -> fonts.getAdapter() != null && fonts.getChildCount() == 4);
        // The first click on the online row (index 2) starts the download, which ends with the
        // "下载完成" toast. The second click on the same row selects it, because by then it is a local
        // font.
        fonts.getChildAt(2).findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        FontsTest.idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        fonts.getChildAt(2).findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        main.findViewById(R.id.img_fragment_text_sticker_confirm).performClick();
        FontsTest.idleUntil(() -> true);

        StickerView stickers = main.findViewById(R.id.sticker);
        // The sticker added by the confirm click is expected to be the last entry of the sticker
        // view's bank.
        TextStickerItem sticker = (TextStickerItem) stickers.getBank().get(stickers.getBank().size() - 1);
        assertEquals("iiWW", sticker.getStyle().getText());
        // Takes the first folder under font and then its first entry, so this relies on the
        // download being the only thing stored there.
        File ttf = new File(app.getExternalFilesDir(""), "font").listFiles()[0].listFiles()[0];
        assertEquals(new File(ttf, "DejaVuMono.ttf").getPath(), sticker.getStyle().getFont().path);

        // drawing the sticker puts the downloaded typeface on its paint: a monospaced font
        stickers.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // textPaint is a private field, so it is read by reflection after draw has applied the
        // style.
        Paint paint = ReflectionHelpers.getField(sticker, "textPaint");
        assertSame(sticker.getStyle().getFont().typeface, paint.getTypeface());
        // In a monospaced font "ii" and "WW" have the same advance, within 0.01 px. The class runs
        // with native graphics so measureText really uses the typeface.
        assertEquals(paint.measureText("ii"), paint.measureText("WW"), 0.01f);
        Paint plain = new Paint(paint);
        plain.setTypeface(Typeface.DEFAULT);
        // The same paint with the default typeface must measure the two strings differently;
        // otherwise the previous check would pass for any font.
        assertNotEquals(plain.measureText("ii"), plain.measureText("WW"), 0.01f);
    }
}
