/*
 * Tests web GIF search across its screens: hot words loaded from the server's keyword list, the
 * search history kept by SearchHistoryStore and shown as tags, the choice of search engine in
 * preferences and the page address built from it, and saving a long-pressed image into DCIM.
 * Searches open GifDownloadActivity with the term as "label". The long-press path goes through the
 * LongPressWebView shadow, which captures the listener the activity sets so the test can call it.
 * The local app server is started once and its address is kept for building image and page URLs.
 */
package com.brivaza.gifmaker.search;

import static com.brivaza.gifmaker.fonts.FontsTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.HotLabelBean;
import com.brivaza.gifmaker.bean.SearchRecordBean;
import com.brivaza.gifmaker.ui.activities.GifDownloadActivity;
import com.brivaza.gifmaker.ui.activities.SearchEngineActivity;
import com.brivaza.gifmaker.ui.fragments.RingFragment;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zixuan.gifmaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.search.SearchHistoryStore;
import appserver.AppServer;
import io.reactivex.plugins.RxJavaPlugins;
import util.PreferenceUtils;

/** Web GIF search: hot words, search history, engine choice, saving an image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSearchTest.LongPressWebView.class)
public class WebSearchTest {

    /** WebView hands its long-click listener to its (here absent) provider: keep it to press it. */
    @Implements(WebView.class)
    public static class LongPressWebView extends ShadowWebView {
        /**
         * Set whenever the activity registers its long-click listener; the tests call it directly
         * because there is no real WebView to press.
         */
        public View.OnLongClickListener longClick;

        @Implementation
        protected void setOnLongClickListener(View.OnLongClickListener listener) {
            longClick = listener;
        }
    }

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The address is kept in a field because the save test builds image and page URLs from it,
        // besides putting it in the property the app reads.
        server = "http://127.0.0.1:" + AppServer.start(0);
        System.setProperty("gifmaker.server", server);
    }


    /**
     * Attaches a new RingFragment with commitNow and then drains the main looper, so its view and
     * first posted work are ready when it returns.
     */
    private static RingFragment showRing(ActivityController<FragmentActivity> controller) {
        RingFragment fragment = new RingFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Collects the text of each tag child in display order, for comparing with a list.
     */
    private static List<String> tags(TagFlowLayout flow) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            texts.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void hotWordsComeFromTheServersKeywordList() throws Exception {
        // The expected hot words are parsed from the same keyword file the server hands out, so
        // the test follows that file's contents.
        HotLabelBean expected = new Gson().fromJson(new String(Files.readAllBytes(
                new File(AppServer.DATA, "picture-edit/keyword/list.json").toPath()), StandardCharsets.UTF_8), HotLabelBean.class);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RingFragment ring = showRing(controller);
        RecyclerView recycler = ring.getView().findViewById(R.id.recycler_fragment_ring);
        idleUntil(() -> recycler.getAdapter() != null);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a newly created holder rather than read from laid-out
            // children, so rows outside the visible area are checked too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.tv_item_ring_record)).getText().toString());
        }
        assertEquals(expected.getData(), shown);

        // a hot word searches for itself
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        // Binding position 2 and clicking it must open GifDownloadActivity with that hot word as
        // "label".
        adapter.bindViewHolder(holder, 2);
        holder.itemView.performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GifDownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(expected.getData().get(2), started.getStringExtra("label"));
    }

    @Test
    public void searchesAreRecordedCountedMovedFirstDeletedAndCleared() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        View root = showRing(controller).getView();
        EditText input = root.findViewById(R.id.edt_fragment_ring);
        View search = root.findViewById(R.id.tv_fragment_ring_search);
        TagFlowLayout flow = root.findViewById(R.id.flowlayout_fragment_ring);
        View clearAll = root.findViewById(R.id.img_fragment_ring_record_clear);
        // Searching "cat", "dog", "cat" must start the page with each term. The 5 ms sleep spaces
        // the searches apart in time.
        for (String term : new String[]{"cat", "dog", "cat"}) {
            input.setText(term);
            search.performClick();
            assertEquals(term, shadowOf(controller.get()).getNextStartedActivity().getStringExtra("label"));
            Thread.sleep(5);
        }
        // Pause and resume makes the fragment show the stored history. The repeated "cat" is one
        // record with count 2 and comes first, ahead of "dog" with count 1.
        controller.pause().resume();
        assertEquals(java.util.Arrays.asList("cat", "dog"), tags(flow));
        List<SearchRecordBean> records = new SearchHistoryStore().getRecords();
        assertEquals(2, records.get(0).getCount());
        assertEquals(1, records.get(1).getCount());

        // long press deletes one record after confirming
        flow.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_search_record_del_confirm).performClick();
        assertEquals(java.util.Collections.singletonList("cat"), tags(flow));
        assertEquals(1, new SearchHistoryStore().getRecords().size());

        // the clear icon empties the history after confirming
        clearAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_search_record_del_confirm).performClick();
        assertEquals(0, flow.getChildCount());
        // After clearing, the clear icon hides itself; the flow layout is checked again after
        // pause and resume, where it must be GONE.
        assertEquals(View.GONE, clearAll.getVisibility());
        assertEquals(0, new SearchHistoryStore().getRecords().size());
        controller.pause().resume();
        assertEquals(View.GONE, flow.getVisibility());
    }

    @Test
    public void theChosenEngineIsStoredAndBuildsThePageAddress() throws Exception {
        // The engine list is stored as the JSON file the server would send, and the default engine
        // is set to the first entry's address so row 0 starts selected.
        String engines = new String(Files.readAllBytes(new File(AppServer.DATA,
                "picture-edit/app/getExact/searchEngine.json").toPath()), StandardCharsets.UTF_8);
        PreferenceUtils.putString("search_engine", engines);
        PreferenceUtils.putString("default_engine", "https://cn.bing.com/images/search?q=");
        SearchEngineActivity list = Robolectric.buildActivity(SearchEngineActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_search_engine);
        // Waits until all three engine rows are laid out, because selection is checked on the
        // children directly.
        idleUntil(() -> recycler.getChildCount() == 3);
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.img_item_search_engine_selected).getVisibility());
        // Clicking row 1 moves the check mark from row 0 to row 1 and stores row 1's address as
        // default_engine.
        recycler.getChildAt(1).performClick();
        idleUntil(() -> recycler.getChildAt(0).findViewById(R.id.img_item_search_engine_selected).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, recycler.getChildAt(1).findViewById(R.id.img_item_search_engine_selected).getVisibility());
        String sogou = "https://pic.sogou.com/pics?query=";
        assertEquals(sogou, PreferenceUtils.getString("default_engine", ""));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifDownloadActivity.class).putExtra("label", "cat");
        GifDownloadActivity page = Robolectric.buildActivity(GifDownloadActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_activity_gif_download);
        // The page address is the stored engine prefix with the label appended: the prefix plus
        // "cat".
        assertEquals(sogou + "cat", shadowOf(web).getLastLoadedUrl());
    }

    /** Long-presses an image in the page, confirms, and returns the file the save wrote into DCIM. */
    private static File saveImage(GifDownloadActivity page, String url) throws Exception {
        // Files already in DCIM are remembered so the saved file can be found as the one that was
        // not there before, even when several saves run in one test.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] before = dcim.listFiles();
        int count = before == null ? 0 : before.length;
        WebView web = page.findViewById(R.id.web_activity_gif_download);
        // The hit-test result makes the long press look like it landed on an image at this
        // address.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        ((LongPressWebView) Shadow.extract(web)).longClick.onLongClick(web);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until DCIM has more entries than before. The 200 ms sleep then gives the write
        // time to finish before the caller reads the bytes.
        idleUntil(() -> dcim.listFiles() != null && dcim.listFiles().length > count);
        Thread.sleep(200);
        for (File f : dcim.listFiles()) {
            boolean old = false;
            for (int i = 0; before != null && i < before.length; i++) {
                // A file is old if it equals any entry of the earlier listing; the first file that
                // is not old is the new save.
                old |= before[i].equals(f);
            }
            if (!old) {
                return f;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void savingWritesGifForGifBytesAndJpgOtherwise() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Points the search page at the test server's own page, so loading it stays on the
        // loopback address.
        PreferenceUtils.putString("default_engine", server + "/sites/index.html?q=");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifDownloadActivity.class).putExtra("label", "cat");
        GifDownloadActivity page = Robolectric.buildActivity(GifDownloadActivity.class, intent).setup().get();
        // an image the server does not have: the failed fetch ends there, unseen by RxJava's last-resort handler
        List<Throwable> unhandled = new ArrayList<>();
        // The error handler collects whatever would reach RxJava's global handler during the
        // failed save of a missing image, so the test can require that nothing did.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        WebView web = page.findViewById(R.id.web_activity_gif_download);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server + "/files/gif/none.gif"));
        ((LongPressWebView) Shadow.extract(web)).longClick.onLongClick(web);
        // Confirming the save of none.gif starts a fetch the server cannot satisfy; no file is
        // expected, and the next saves must still work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File gif = saveImage(page, server + "/files/gif/sample.gif");
        // GIF bytes are saved under a .gif name; the file must equal the server's sample byte for
        // byte.
        assertTrue(gif.getName(), gif.getName().endsWith(".gif"));
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/gif/sample.gif").toPath()),
                Files.readAllBytes(gif.toPath()));

        File png = saveImage(page, server + "/files/fonts/DejaVuMono.png");
        // A PNG is saved under a .jpg name yet with the server's bytes unchanged, so only the
        // extension is chosen from the content.
        assertTrue(png.getName(), png.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/fonts/DejaVuMono.png").toPath()),
                Files.readAllBytes(png.toPath()));
        // The handler is reset before the assertion so later tests get RxJava's default handler
        // even if the assertion fails.
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<>(), unhandled);
    }
}
