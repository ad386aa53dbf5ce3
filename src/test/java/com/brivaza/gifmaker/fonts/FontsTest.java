/*
 * Tests the font features: how the presenter builds the font list, downloading an online font from
 * the text-typeface fragment, deleting a local font in the manage screen, and opening recommended
 * sites and saving an archive from the font web page. The local app server is started once for the
 * class. It supplies both the online list and the reference font bytes. localFont builds local
 * fonts directly on disk in the layout the app reads. idleUntil is the shared wait-for-condition
 * loop, and the other test classes import it too.
 */
package com.brivaza.gifmaker.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.ui.activities.TypefaceManageActivity;
import com.brivaza.gifmaker.ui.activities.TypefaceWebActivity;
import com.brivaza.gifmaker.ui.fragments.text.TextOptionHolder;
import com.brivaza.gifmaker.ui.fragments.text.TextTypefaceFragment;
import com.xinlan.imageeditlibrary.dragon.FontHolder;
import com.zixuan.gifmaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.editor.font.FontPresenter;
import app.font.FontContract;
import appserver.AppServer;
import util.PreferenceUtils;

/** The font list, downloading an online font, deleting a local font, recommended sites, the font web page. */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    /**
     * Reference font in the server's data folder. It is copied to make local fonts and compared
     * byte for byte with downloads.
     */
    private static final File SERVER_FONT = new File(AppServer.DATA, "files/fonts/DejaVuMono.ttf");

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test in the class reads this property to reach the server; the download test swaps
        // it for a while and then puts it back.
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + AppServer.start(0));
    }

    /**
     * Polls up to 1000 times. Each round first runs everything queued on the main looper, so
     * posted callbacks land, and then checks the condition. If the condition is false it sleeps 10
     * ms. That gives roughly 10 s of sleeping before the round limit ends in an AssertionError.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A downloaded/imported font as the app keeps it: font/<dir>/<name>/<name>.ttf (+ .jpg preview). */
    static File localFont(String dir, String name, boolean preview) throws Exception {
        // External files dir/font/<dir>/<name>. mkdirs also creates the parent folders on the
        // first call.
        File folder = new File(app().getExternalFilesDir(""), "font/" + dir + "/" + name);
        folder.mkdirs();
        File ttf = new File(folder, name + ".ttf");
        // Files.copy without options throws FileAlreadyExistsException if the .ttf already exists,
        // so each dir/name pair can be created only once per test.
        Files.copy(SERVER_FONT.toPath(), ttf.toPath());
        if (preview) {
            try (FileOutputStream os = new FileOutputStream(new File(folder, name + ".jpg"))) {
                // A 40x10 JPEG is enough to count as a preview; the list test shows that a folder
                // without one is not listed.
                Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
        }
        return ttf;
    }

    /**
     * Minimal FontView for driving FontPresenter directly: it only supplies the application
     * context and keeps the last list passed to showFonts.
     */
    static class ListView implements FontContract.FontView {
        List<FontHolder> fonts;

        @Override
        public Context getContext() {
            return app();
        }

        @Override
        public void showFonts(List<FontHolder> fonts) {
            this.fonts = fonts;
        }
    }

    private static List<FontHolder> loadList(FontPresenter presenter, ListView view) throws Exception {
        // Clearing the captured list first makes the wait below end on a fresh showFonts call, not
        // on the result of an earlier load.
        view.fonts = null;
        // onSuccess is what starts the list load here; the list comes back on the main looper via
        // showFonts.
        presenter.onSuccess();
        idleUntil(() -> view.fonts != null);
        return view.fonts;
    }

    private static List<String> names(List<FontHolder> fonts) {
        List<String> names = new ArrayList<>();
        for (FontHolder holder : fonts) {
            // Each entry becomes "name/type/state", for example "DejaVuMono/3/1", so a whole list
            // can be compared as one string.
            names.add(holder.name + "/" + holder.type + "/" + holder.state);
        }
        return names;
    }

    @Test
    public void fontListIsDefaultAssetsLocalThenOnlineNotYetLocal() throws Exception {
        FontPresenter presenter = new FontPresenter();
        ListView view = new ListView();
        presenter.attach(view);

        List<FontHolder> fonts = loadList(presenter, view);
        // Order is default, then the bundled asset font, then the online font from the server
        // list. Only the default entry starts out selected.
        assertEquals("[默认/2/0, DejaVuSansMono/1/0, DejaVuMono/3/1]", names(fonts).toString());
        assertTrue(fonts.get(0).selected);
        assertEquals("fonts/DejaVuSansMono.ttf", fonts.get(1).path);
        assertEquals("fonts/DejaVuSansMono.jpg", fonts.get(1).imagePath);
        // the online entry carries the list's file and preview addresses
        assertEquals("https://fonts.example/files/fonts/DejaVuMono.ttf", fonts.get(2).url);
        assertEquals("https://fonts.example/files/fonts/DejaVuMono.png", fonts.get(2).imagePath);

        // once DejaVuMono is local the online entry is not listed again; a folder without preview is skipped
        File local = localFont("a", "DejaVuMono", true);
        localFont("b", "NoPreview", false);
        fonts = loadList(presenter, view);
        assertEquals("[默认/2/0, DejaVuSansMono/1/0, DejaVuMono/0/0]", names(fonts).toString());
        assertEquals(local.getAbsolutePath(), fonts.get(2).path);
    }

    @Test
    public void downloadingAnOnlineFontWritesFontAndPreviewAndMakesItLocal() throws Exception {
        // A bare AppCompatActivity hosts the fragment on its own, with no editor around it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TextTypefaceFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.recycler_text_sticker_typeface);
        // default, asset font, online font, "more"
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);

        // with no server the download fails; the row can be downloaded again
        String server = System.getProperty("gifmaker.server");
        // Port 1 on the loopback address stands in for an unreachable server. The failed download
        // must end in the "下载出错" toast and leave the row downloadable, which the retry after
        // restoring the property shows.
        System.setProperty("gifmaker.server", "http://127.0.0.1:1");
        list.getChildAt(2).findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        idleUntil(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("gifmaker.server", server);
        list.getChildAt(2).findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

        File folder = new File(app().getExternalFilesDir(""), "font");
        // Finds the download's top folder as the one holding DejaVuMono/DejaVuMono.ttf and takes
        // its first entry. Despite its name, ttf is the DejaVuMono folder, not the font file.
        File ttf = folder.listFiles((dir, name) -> new File(dir, name + "/DejaVuMono/DejaVuMono.ttf").exists())[0].listFiles()[0];
        assertEquals("DejaVuMono", ttf.getName());
        assertArrayEquals(Files.readAllBytes(SERVER_FONT.toPath()),
                Files.readAllBytes(new File(ttf, "DejaVuMono.ttf").toPath()));
        // The preview fetched alongside the font is stored as DejaVuMono.jpg and must decode as a
        // bitmap.
        assertNotNull(BitmapFactory.decodeFile(new File(ttf, "DejaVuMono.jpg").getPath()));

        // the row is now a local font: choosing it sets the text style's font
        list.getChildAt(2).findViewById(R.id.rl_item_text_sticker_typeface).performClick();
        // Choosing the row writes the font into the shared TextOptionHolder option. After download
        // it is local ("/0/0"), with the file path and a loaded typeface.
        FontHolder font = TextOptionHolder.getInstance().getOption().getFont();
        assertEquals("DejaVuMono/0/0", font.name + "/" + font.type + "/" + font.state);
        assertEquals(new File(ttf, "DejaVuMono.ttf").getPath(), font.path);
        assertNotNull(font.typeface);
    }

    @Test
    public void deletingALocalFontRemovesItsFolder() throws Exception {
        localFont("one", "One", true);
        localFont("two", "Two", true);
        TypefaceManageActivity activity = Robolectric.buildActivity(TypefaceManageActivity.class).setup().get();
        // One idle lets the local-font list load before its adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_fragment_local_typeface);
        assertEquals(2, list.getAdapter().getItemCount());

        // The row for "One" is found by its name, so the test does not depend on the order the two
        // folders are listed in.
        int row = "One".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_item_typeface_manage_name)).getText().toString()) ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.img_item_typeface_manage_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deletion happens only after the positive button of the confirmation dialog; the idle
        // after it lets the list update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File fonts = new File(app().getExternalFilesDir(""), "font");
        // The whole top folder "one" must go, not just the .ttf, while "two/Two/Two.ttf" stays.
        assertFalse(new File(fonts, "one").exists());
        assertTrue(new File(fonts, "two/Two/Two.ttf").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void recommendedSiteOpensAndFontWebPageSavesArchive() throws Exception {
        // The preference key is spelled "tyepface_site" here; the JSON lists one recommended site,
        // whose row is the only child the test clicks.
        PreferenceUtils.putString("tyepface_site", "{\"typeface_site\":[{\"name\":\"示例字库\",\"site\":\"https://fonts.example/sites/index.html\"}]}");
        TypefaceManageActivity activity = Robolectric.buildActivity(TypefaceManageActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_activity_typeface_manage)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sites = activity.findViewById(R.id.recycler_fragment_recommend);
        sites.getChildAt(0).performClick();
        // Clicking a site must hand its address to an ACTION_VIEW intent rather than open it
        // inside the app.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://fonts.example/sites/index.html", view.getDataString());

        activity.findViewById(R.id.tv_activity_typeface_manage_web).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The intent that the web button started is used to build TypefaceWebActivity, so the page
        // gets the same extras.
        TypefaceWebActivity webActivity = Robolectric.buildActivity(TypefaceWebActivity.class, web).setup().get();
        WebView webView = webActivity.findViewById(R.id.web_activity_typeface_web);
        String zip = System.getProperty("gifmaker.server") + "/files/fonts/DejaVuMono.zip";
        // Calls the WebView's download listener directly with a zip on the test server, as if the
        // page had started that download.
        shadowOf(webView).getDownloadListener().onDownloadStart(zip, "", "", "application/zip", 0);
        idleUntil(() -> shadowOf(webActivity).getResultCode() == Activity.RESULT_OK);
        // The page finishes with RESULT_OK and operate 110 once the archive is saved; the zip
        // lands in the root of the external files dir.
        assertEquals(110, shadowOf(webActivity).getResultIntent().getIntExtra("operate", 0));
        File[] saved = app().getExternalFilesDir("").listFiles((dir, name) -> name.endsWith(".zip"));
        // saved[0] takes the first .zip found, so this relies on it being the only one there.
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/fonts/DejaVuMono.zip").toPath()),
                Files.readAllBytes(saved[0].toPath()));
    }
}
