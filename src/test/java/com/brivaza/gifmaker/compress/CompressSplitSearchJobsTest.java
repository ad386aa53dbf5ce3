/*
 * Runs three user journeys under Robolectric, each from the screen where it begins to the files it
 * leaves in public DCIM folders. Every step hands off through intents: a page is clicked, the
 * intent it started is taken from its shadow, run() builds the next activity after checking its
 * class, and results travel back through receiveResult. Before each test both storage permissions
 * are granted and freshGallery is called. The search test also starts the local AppServer and sets
 * the gifmaker.server property before building HomeActivity. The WebView shadow registered in
 * @Config holds the long-click listener that the search test fires by hand.
 */
package com.brivaza.gifmaker.compress;

import static com.brivaza.gifmaker.compress.CompressSplitTest.gif;
import static com.brivaza.gifmaker.fonts.FontsTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.bean.CompressFormat;
import com.brivaza.gifmaker.bean.GifRecordBean;
import com.brivaza.gifmaker.editor.EditorJobsTest;
import com.brivaza.gifmaker.editor.EditorRulesTest;
import com.brivaza.gifmaker.search.WebSearchTest;
import com.brivaza.gifmaker.ui.activities.GifCompressActivity;
import com.brivaza.gifmaker.ui.activities.GifDownloadActivity;
import com.brivaza.gifmaker.ui.activities.GifProcessActivity;
import com.brivaza.gifmaker.ui.activities.HomeActivity;
import com.brivaza.gifmaker.ui.activities.PictureListActivity;
import com.brivaza.gifmaker.ui.activities.SeperateActivity;
import com.brivaza.gifmaker.ui.activities.SeperateDetailActivity;
import com.brivaza.gifmaker.ui.activities.SizeIntroActivity;
import com.brivaza.gifmaker.ui.adapters.HomeAdapter;
import com.brivaza.gifmaker.ui.fragments.CompressFragment;
import com.brivaza.gifmaker.ui.fragments.HomeFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zixuan.gifmaker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.search.GifSaver;
import app.search.SearchHistoryStore;
import appserver.AppServer;
import util.PreferenceUtils;

/** Compress, split and web GIF search end to end, each from the page a user starts it on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSearchTest.LongPressWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressSplitSearchJobsTest {

    /**
     * Holds each test's source GIF in a folder that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grant() throws Exception {
        // Both storage permissions are granted before any page is built, so each journey starts
        // with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        com.brivaza.gifmaker.editor.EditorJobs2Test.freshGallery();
    }

    /**
     * commitNow attaches the fragment synchronously, so its views can be found through the host
     * right away. The extra idle then runs whatever the fragment posted to the main looper while
     * starting.
     */
    private static FragmentActivity host(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }

    /** Answers the gallery the page opened with the given file. */
    private static void pick(FragmentActivity host, File file) throws Exception {
        // Waits with peek, which leaves the request queued, until the page has asked for a result.
        // It then takes the request with get, which removes it.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        // Delivers a single picked file, with only its path set, as RESULT_OK in PictureSelector's
        // own result-intent format.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(media))));
    }

    private static <T extends Activity> T run(Class<T> type, Intent intent) {
        // A mismatch fails here with both class names, which is clearer than an error further on
        // in setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tapFrame(Activity page, int index, int view) throws Exception {
        RecyclerView grid = page.findViewById(R.id.recycler_activity_seperate);
        // The holder for an index exists only once that row has been bound, so the code waits for
        // it instead of clicking on null.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(view).performClick();
    }

    @Test
    public void compressPageWritesTheCappedGifWithTheKeptFramesAndARecord() throws Exception {
        // The source is 480x360 with four frames. The emoji preset caps the longer edge at 240, so
        // the written file should be 240x180.
        File source = gif(tmp.newFile("source.gif"), 480, 360, 4);
        FragmentActivity host = host(new CompressFragment());
        host.findViewById(R.id.rl_compress_emoji).performClick();
        // The emoji tile first opens the size intro for a result. That result is forwarded to the
        // host by hand below, after which pick() waits for the gallery.
        Intent introIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        SizeIntroActivity intro = run(SizeIntroActivity.class, introIntent);
        assertEquals(CompressFormat.EMOJI.getSizeIntro(), ((TextView) intro.findViewById(R.id.tv_size_intro_size)).getText().toString());
        intro.findViewById(R.id.tv_size_intro_start).performClick();
        shadowOf(host).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        pick(host, source);

        GifCompressActivity compress = run(GifCompressActivity.class, shadowOf(host).getNextStartedActivity());
        // colour level 1 of 0-3 (64 colours); a first small touch on the size bar snaps back to the full size
        View colours = compress.findViewById(R.id.sb_activity_gif_compress), size = compress.findViewById(R.id.sb_gif_compress_size);
        EditorRulesTest.drag(colours, EditorJobsTest.fractionX(colours, 0.4f));
        EditorRulesTest.drag(size, EditorJobsTest.fractionX(size, 0.05f));
        compress.findViewById(R.id.rl_gif_compress_frames).performClick();
        Intent pickIntent = shadowOf(compress).getNextStartedActivityForResult().intent;
        // Frames 3 and 1 are tapped out of order; the written GIF is checked below for exactly two
        // frames.
        SeperateActivity frames = run(SeperateActivity.class, pickIntent);
        tapFrame(frames, 3, R.id.img_item_gif_seperate);
        tapFrame(frames, 1, R.id.img_item_gif_seperate);
        frames.findViewById(R.id.tv_activity_seperate_save).performClick();
        shadowOf(compress).receiveResult(pickIntent, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        compress.findViewById(R.id.tv_gif_compress_generate).performClick();

        // Building the process page starts the job; GifSaver is then polled until a record
        // appears.
        run(GifProcessActivity.class, shadowOf(compress).getNextStartedActivity());
        GifSaver records = new GifSaver();
        idleUntil(() -> !records.getRecords().isEmpty());
        GifRecordBean record = records.getRecords().get(0);
        // The first record must carry type 3 and a path directly inside the app's DCIM subfolder.
        assertEquals(3, record.getType());
        File written = new File(record.getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "brivaza"),
                written.getParentFile());
        try (ImageInputStream in = ImageIO.createImageInputStream(written)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // Two frames, the two kept ones, at 240x180: the small touch on the size bar did not
            // shrink the emoji size.
            assertEquals(2, reader.getNumImages(true));
            assertEquals(240, reader.getWidth(0));
            assertEquals(180, reader.getHeight(0));
            BufferedImage frame = reader.read(0);
            Set<Integer> used = new HashSet<>();
            // Visits all 43,200 pixels of the first frame row by row; for example, p = 241 gives x
            // = 1, y = 1.
            for (int p = 0; p < 240 * 180; p++) used.add(frame.getRGB(p % 240, p / 240));
            // Counts distinct RGB values; on failure the message shows the actual count.
            assertTrue("colours " + used.size(), used.size() <= 64);
        }
    }

    @Test
    public void splitFromHomeSavesFramesZoomsAndEdits() throws Exception {
        // Three source frames must give three rows as soon as the split page opens.
        File source = gif(tmp.newFile("source.gif"), 90, 60, 3);
        FragmentActivity host = host(new HomeFragment());
        host.findViewById(R.id.rl_fragment_clip).performClick();
        pick(host, source);
        SeperateActivity split = run(SeperateActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(3, ((RecyclerView) split.findViewById(R.id.recycler_activity_seperate)).getAdapter().getItemCount());

        // zoom one frame and save it with a long press
        RecyclerView grid = split.findViewById(R.id.recycler_activity_seperate);
        idleUntil(() -> ((android.widget.ImageView) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_item_gif_seperate)).getDrawable() != null); // thumbnail decoded
        tapFrame(split, 0, R.id.img_item_gif_seperate_scale);
        SeperateDetailActivity detail = run(SeperateDetailActivity.class, shadowOf(split).getNextStartedActivity());
        detail.findViewById(R.id.photo_activity_seperate_detail).performLongClick();
        // The long press opens a confirm dialog. Its OK button writes exactly one file into a DCIM
        // subfolder separate from the one used for frame saves.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_confirm_ok).performClick();
        File zoomDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gifstudio");
        assertEquals(1, zoomDir.listFiles().length);

        // save two frames, then edit them as photos
        tapFrame(split, 0, R.id.img_item_gif_seperate);
        tapFrame(split, 2, R.id.img_item_gif_seperate);
        ShadowToast.reset(); // the zoomed frame's save said the same
        split.findViewById(R.id.tv_activity_seperate_save).performClick();
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "acmeapps");
        // Waiting for the save toast proves anything only because the toasts were reset just
        // above; otherwise the zoom's toast would satisfy it at once.
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, saveDir.listFiles().length);
        split.findViewById(R.id.tv_activity_seperate_edit).performClick();
        // Edit finishes the split page; the next started activity must be the photo list, carrying
        // the two saved frame paths.
        idleUntil(split::isFinishing);
        Intent list = shadowOf(split).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getStringArrayListExtra("path").size());
    }

    @Test
    public void searchFromTheHomeRingPageOpensTheEnginePageAndSavesAGif() throws Exception {
        // With port 0, AppServer picks a free port and returns it. The property is set before
        // HomeActivity is built.
        String server = "http://127.0.0.1:" + AppServer.start(0);
        System.setProperty("gifmaker.server", server);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The default engine preference is filled after the home page starts, and the URL check
        // below depends on it.
        idleUntil(() -> !PreferenceUtils.getString("default_engine", "").isEmpty());
        ViewPager pager = home.findViewById(R.id.vp_activity_home);
        pager.setCurrentItem(2);
        // The ring page's view is reached through the adapter's fragment at position 2, the page
        // just selected.
        View ring = ((HomeAdapter) pager.getAdapter()).getItem(2).getView();
        RecyclerView words = ring.findViewById(R.id.recycler_fragment_ring);
        idleUntil(() -> words.getChildCount() > 0);
        // The first history word is read before the click, so both the search page and the stored
        // record can be compared with it.
        String word = ((TextView) words.getChildAt(0).findViewById(R.id.tv_item_ring_record)).getText().toString();
        words.getChildAt(0).performClick();

        GifDownloadActivity page = run(GifDownloadActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(word, new SearchHistoryStore().getRecords().get(0).getContent());
        WebView web = page.findViewById(R.id.web_activity_gif_download);
        // The engine value acts as a URL prefix: the loaded URL must be exactly that prefix
        // followed by the raw word.
        assertEquals(PreferenceUtils.getString("default_engine", "") + word, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://cn.bing.com/"));

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The hit-test result makes the long press look like one on an image whose URL points at
        // the local server's sample GIF.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server + "/files/gif/sample.gif"));
        ((WebSearchTest.LongPressWebView) Shadow.extract(web)).longClick.onLongClick(web);
        // Confirms the save in the alert that the long press raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dcim.listFiles((d, n) -> n.endsWith(".gif")).length == 1);
        // A file can be listed before its last bytes are written, so a short pause comes before
        // the byte-for-byte comparison.
        Thread.sleep(200);
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/gif/sample.gif").toPath()),
                Files.readAllBytes(dcim.listFiles((d, n) -> n.endsWith(".gif"))[0].toPath()));
    }
}
