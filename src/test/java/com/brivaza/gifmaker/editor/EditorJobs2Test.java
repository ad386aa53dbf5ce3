/*
 * Drives the app's screens end to end under Robolectric, from the user's first tap to the bytes of
 * the written GIF. Helpers open the editor from the home page by answering the gallery request
 * with paths. Other helpers register fake videos in the media shadows, send touches to the clip
 * bar and the sticker view, and read frames back with ImageIO. Most tests then follow one path:
 * the editor's save button, SaveParamsActivity built from the intent it starts, the process screen
 * polled until its result view is selected, and the path extra of the next activity. Static state
 * is reset in setUp and freshGallery, and helpers from EditorJobsTest and EditorRulesTest are
 * reused.
 */
package com.brivaza.gifmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.dialogs.CommentDialog;
import com.brivaza.gifmaker.dialogs.GifProcessDialog;
import com.brivaza.gifmaker.dialogs.RecommendDialog;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.ui.activities.GifProcessActivity;
import com.brivaza.gifmaker.ui.activities.GifRecordActivity;
import com.brivaza.gifmaker.ui.activities.GifResultActivity;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.activities.SaveParamsActivity;
import com.brivaza.gifmaker.ui.fragments.HomeFragment;
import com.brivaza.gifmaker.ui.fragments.MineFragment;
import com.brivaza.gifmaker.views.ClipContainer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.export.filter.FilterChain;
import app.player.VideoPlayer;
import app.search.GifSaver;

/** Editor jobs from where a user starts them: a video clip, stickers in the saved GIF, loop count and vertical flip, the result screen's prompts and share, and the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobs2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // as on a device, the public folders (DCIM) lie in the external storage; FileProvider keeps an earlier test's roots
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toPath().getParent());
        // The cache is a private static field, so it is reached by reflection; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test here fails in
        // setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Done in setUp so it happens before any test builds an activity.
        EditorRulesTest.enableGles2();
        // Granted to the application up front, so screens that check storage permissions find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** PictureSelector drops a start within 800 ms of the last one, and every test's clock starts alike. */
    public static void freshGallery() throws Exception {
        // The field is private and static and outlives a single click, so it is zeroed by
        // reflection; call this again before each further gallery start in the same test, as the
        // photo list's add button needs.
        java.lang.reflect.Field last = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The home page's button for the given job, answered by the gallery with the file: the editor it opens. */
    static MainActivity editorFromHome(int button, String path) throws Exception {
        // The intent the home fragment starts once the gallery has answered.
        Intent editor = fromHome(button, path);
        // The video and GIF buttons lead straight to the editor; the photo button leads to
        // PictureListActivity instead, so that job calls fromHome directly.
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // setup() runs create, start and resume, so the editor's views exist on return.
        return Robolectric.buildActivity(MainActivity.class, editor).setup().get();
    }

    /** The home page's button for the given job, answered by the gallery with the files: what it starts next. */
    static Intent fromHome(int button, String... paths) throws Exception {
        // Without this, a gallery start that comes too soon after the previous test's start would
        // be dropped, and no for-result start would ever appear.
        freshGallery();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment home = new HomeFragment();
        // commitNow attaches the fragment at once, so its button can be found by id just below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        EditorRulesTest.idle();
        host.findViewById(button).performClick();
        // The gallery may be started after the click returns, so the main looper is polled until
        // the request shows up.
        EditorJobsTest.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // The gallery's answer goes to the home fragment, which then starts its next screen with
        // the picked paths.
        answerGallery(host, paths);
        // getNextStartedActivity removes the intent it returns, so a later call sees the start
        // after it.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The gallery the activity started for a result picks the given files. */
    static void answerGallery(Activity activity, String... paths) {
        // Popping the request gives back its intent, which receiveResult uses to route the answer
        // to the request that made it.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            // Only the path is set on each LocalMedia; every other field keeps its default.
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            picked.add(media);
        }
        // putIntentResult packs the list into the result intent in the form PictureSelector reads
        // back.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    /** A video in Robolectric's media shadows with a frame every 100 ms; frame n has red n. */
    static String video(String name, long durationMs, int width, int height) {
        // No file is written at this path; the shadows key everything on the DataSource built from
        // this string, so the same string must reach the editor.
        String path = "/sdcard/" + name + ".mp4";
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // MediaFormat durations are in microseconds, while the retriever's metadata below is in
        // milliseconds.
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // The track carries a format but no sample bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        // Rotation "0" lets width and height be read as given.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // A 4000 ms video gets 40 frames at 0, 100, … 3900 ms. Frame t gets red t / 100 (2800 ms
        // gives 28) and is keyed at t * 1000 µs.
        for (long t = 0; t < durationMs; t += 100) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb((int) (t / 100), 0, 0));
            ShadowMediaMetadataRetriever.addFrame(source, t * 1000, frame);
        }
        return path;
    }

    /** A finger on the clip bar: down at one time on the strip, up at another. */
    static void dragClip(ClipContainer bar, long duration, long from, long to) {
        // Each handle is taken as 12 dp wide, one at each end; the strip between them maps
        // 0..duration.
        float handle = 12 * bar.getResources().getDisplayMetrics().density;
        float strip = bar.getWidth() - 2 * handle;
        long t = SystemClock.uptimeMillis();
        // A bound of 0 lands half a handle left of the strip, on the left handle; any other bound
        // lands half a handle right. At density 1, width 300 and duration 4000: handle 12, strip
        // 276. from 0 gives x 6; from 4000 gives 12 + 276 + 6 = 294, inside the right handle.
        float x0 = handle + strip * from / duration + (from == 0 ? -handle / 2 : handle / 2);
        float x1 = handle + strip * to / duration + 0.02f;   // the shadow retriever has frames only at their exact times
        // Only DOWN and UP are sent at y 5, so the test relies on the bar taking the new bound
        // from the UP position alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x1, 5, 0));
    }

    /** The red value of each frame of the GIF, at its centre. */
    static List<Integer> frameReds(File gif) throws Exception {
        List<Integer> reds = new ArrayList<>();
        // try-with-resources closes the stream even when an assertion fails mid-read.
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // getNumImages(true) scans the whole stream to count frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                BufferedImage frame = reader.read(i);
                // Shift binds before mask, so this is (rgb >> 16) & 0xFF, the red byte of the
                // centre pixel.
                reds.add(frame.getRGB(frame.getWidth() / 2, frame.getHeight() / 2) >> 16 & 0xFF);
            }
        }
        return reds;
    }

    /** Submits the settings and runs the process screen to its "view" button; returns the written GIF. */
    static File process(SaveParamsActivity params) throws Exception {
        // Submitting starts GifProcessActivity, which is then built by hand from the started
        // intent.
        params.findViewById(R.id.tv_save_params_submit).performClick();
        GifProcessActivity progress = Robolectric.buildActivity(GifProcessActivity.class,
                shadowOf(params).getNextStartedActivity()).setup().get();
        View result = progress.findViewById(R.id.tv_gif_process);
        // The result view turning selected is the sign that the export has finished.
        EditorJobsTest.idleUntil(result::isSelected);
        result.performClick();
        // The click starts the result screen, whose "path" extra names the written file.
        return new File(shadowOf(progress).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void videoClipRangeAtTheChosenFpsReversed() throws Exception {
        // A 4000 ms, 32x24 video whose frames carry red 0..39.
        MainActivity main = editorFromHome(R.id.rl_fragment_video, video("clip", 4000, 32, 24));
        ClipContainer bar = main.findViewById(R.id.clipContainer);
        TextView label = main.findViewById(R.id.tv_activity_main_cliptime);
        // The label reaches the full length before any drag, which shows the video's duration has
        // been read.
        EditorJobsTest.idleUntil(() -> label.getText().toString().endsWith("4.0s"));
        // The left handle moves from 0 to 1000 ms, then the right handle from 4000 to 3000 ms.
        dragClip(bar, 4000, 0, 1000);
        dragClip(bar, 4000, 4000, 3000);
        assertEquals("当前已裁剪：1.0s~3.0s", label.getText().toString());

        main.findViewById(R.id.tv_activity_main_save).performClick();
        SaveParamsActivity params = Robolectric.buildActivity(
                SaveParamsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings screen fills its fps list after layout, so the list's children exist only
        // after idling.
        EditorRulesTest.idle();
        RecyclerView fps = params.findViewById(R.id.recycler_save_params_fps);
        fps.getChildAt(1).performClick();   // 5 fps
        // Reverse is turned on in addition to the 5 fps choice.
        params.findViewById(R.id.switch_save_params_reverse).performClick();
        File gif = process(params);

        // (3000 - 1000) ms at 5 fps: the video's frames at 1.0, 1.2, ... 2.8 s, last first
        List<Integer> expected = new ArrayList<>();
        // Frames are 200 ms apart, two of the video's 100 ms frames, so reds step by 2: i 0 gives
        // 28 (2.8 s) and i 9 gives 10 (1.0 s), 2000 ms × 5 fps = 10 frames.
        for (int i = 0; i < 10; i++) {
            expected.add(28 - 2 * i);
        }
        assertEquals(expected, frameReds(gif));
        assertEquals(0, EditorJobsTest.plays(Files.readAllBytes(gif.toPath())));   // loop forever, as preset
    }

    /** An editor of the given type on the file(s), once its frames are in. */
    static MainActivity editor(int type, String path, ArrayList<String> photos) throws Exception {
        // The "path" extra is a string list for photos and a single string otherwise.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", type);
        if (photos != null) {
            intent.putStringArrayListExtra("path", photos);
        } else {
            intent.putExtra("path", path);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView label = main.findViewById(R.id.tv_activity_main_cliptime);
        RecyclerView strip = main.findViewById(R.id.recycler_activity_main_photo);
        // A video is ready once the clip label has any text. A GIF is ready once the strip holds
        // exactly 2 frames, so this helper fits only 2-frame GIFs. A photo editor needs no wait,
        // since its condition is true on the first round.
        EditorJobsTest.idleUntil(() -> type == MainActivity.TYPE_VIDEO ? label.getText().length() > 0
                : type != MainActivity.TYPE_GIF || strip.getAdapter().getItemCount() == 2);
        return main;
    }

    /**
     * DOWN, a MOVE at the midpoint, a MOVE at the end and UP, 10 ms apart; equal start and end
     * points make a tap in place.
     */
    static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** How many pixels around the sticker's centre, mapped into the frame as the export covers it, differ from the frame's colour. */
    static int inked(BufferedImage frame, StickerView view, Sticker sticker) {
        // The larger ratio means the frame covers the view, as a centre crop would. A 160x120
        // frame on a 320x180 view gives max(0.5, 0.667) = 0.667.
        float scale = Math.max(frame.getWidth() / (float) view.getWidth(), frame.getHeight() / (float) view.getHeight());
        // The sticker's centre is taken relative to the view centre, scaled, then shifted to the
        // frame centre; cy below does the same.
        int cx = Math.round((sticker.getBorderRect().centerX() - view.getWidth() / 2f) * scale + frame.getWidth() / 2f);
        int cy = Math.round((sticker.getBorderRect().centerY() - view.getHeight() / 2f) * scale + frame.getHeight() / 2f);
        // The pixel at (2, 2) is taken as the background colour.
        int background = frame.getRGB(2, 2), count = 0;
        // An 8x8 box from centre - 4 to centre + 3, clipped to the frame, so the count is at most
        // 64.
        for (int y = Math.max(0, cy - 4); y < Math.min(frame.getHeight(), cy + 4); y++) {
            for (int x = Math.max(0, cx - 4); x < Math.min(frame.getWidth(), cx + 4); x++) {
                count += frame.getRGB(x, y) == background ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void emojiAndTextStickersOnARunningEditorReachTheGifWithinTheirTimeRange() throws Exception {
        // A 2000 ms, 160x120 video: 20 source frames, ten of them at 5 fps.
        MainActivity main = editor(MainActivity.TYPE_VIDEO, video("deco", 2000, 160, 120), null);
        RecyclerView tools = main.findViewById(R.id.recycler_activity_main_function);
        StickerView stickers = main.findViewById(R.id.sticker);

        // 贴图: the first emoji, moved to the upper left, shown from about 1 s on
        tools.getChildAt(0).performClick();
        EditorRulesTest.idle();
        RecyclerView emoji = main.findViewById(R.id.recycler_fragment_image_sticker);
        // The emoji list fills asynchronously, so it is polled until the first item exists.
        EditorJobsTest.idleUntil(() -> emoji.getChildCount() > 0);
        emoji.getChildAt(0).performClick();
        // Closing the panel leaves the picked emoji in the sticker bank at index 0.
        main.findViewById(R.id.img_fragment_image_sticker_cancel).performClick();
        EditorRulesTest.idle();
        Sticker image = stickers.getBank().get(0);
        RectF at = image.getBorderRect();
        // Drags the sticker a quarter of the view left and up from its centre.
        touch(stickers, at.centerX(), at.centerY(), at.centerX() - stickers.getWidth() / 4f, at.centerY() - stickers.getHeight() / 4f);
        RectF time = image.getTimeRect();
        // A tap on the sticker's time area opens the time-range dialog.
        touch(stickers, time.centerX(), time.centerY(), time.centerX(), time.centerY());
        EditorRulesTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View range = dialog.findViewById(R.id.seek_dialog_sticker_time);
        // The range thumb goes to the bar's middle, about 1000 ms of 2000; the check below allows
        // 600..1400 for the start and leaves the end at 2000.
        EditorRulesTest.drag(range, EditorJobsTest.fractionX(range, 0.5f));
        dialog.findViewById(R.id.bt_dialog_sticker_time_confirm).performClick();
        EditorRulesTest.idle();
        long start = image.getStartTime(), end = image.getEndTime();
        assertTrue(start + "-" + end, start >= 600 && start <= 1400 && end == 2000);

        // 文字: "GIF" in the middle
        tools.getChildAt(1).performClick();
        // The text panel attaches after the click, so its edit field is polled for.
        EditorJobsTest.idleUntil(() -> main.findViewById(R.id.edt_fragment_text_sticker) != null);
        EditorRulesTest.idle();
        ((TextView) main.findViewById(R.id.edt_fragment_text_sticker)).setText("GIF");
        main.findViewById(R.id.img_fragment_text_sticker_confirm).performClick();
        EditorRulesTest.idle();
        // The second sticker added, so index 1.
        Sticker text = stickers.getBank().get(1);

        main.findViewById(R.id.tv_activity_main_save).performClick();
        SaveParamsActivity params = Robolectric.buildActivity(SaveParamsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditorRulesTest.idle();
        ((RecyclerView) params.findViewById(R.id.recycler_save_params_fps)).getChildAt(1).performClick();   // 5 fps
        // 2000 ms at 5 fps gives the ten frames counted below.
        File gif = process(params);
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(10, reader.getNumImages(true));
            for (int i = 0; i < 10; i++) {
                BufferedImage frame = reader.read(i);
                // Frame i is at 200 * i ms, tested against the half-open range [start, end); a
                // start of 1000 expects the emoji on frames 5..9 only.
                boolean inRange = 200 * i >= start && 200 * i < end;
                assertEquals("frame " + i, inRange, inked(frame, stickers, image) > 10);
                // The text sticker's range is never changed, and it is expected on every frame.
                assertTrue("frame " + i, inked(frame, stickers, text) > 3);
            }
        }
    }

    @Test
    public void customLoopCountAndVerticalFlipReachTheFile() throws Exception {
        // Two generated 80x60 photos in the photo editor.
        MainActivity main = editor(MainActivity.TYPE_PHOTO, null, EditorJobsTest.photos(tmp.getRoot(), 2));
        main.findViewById(R.id.tv_activity_main_save).performClick();
        SaveParamsActivity params = Robolectric.buildActivity(SaveParamsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditorRulesTest.idle();
        // The custom loop option opens a dialog tagged "custom loop" and shows the soft keyboard.
        params.findViewById(R.id.rb_save_params_loop_custom).performClick();
        EditorRulesTest.idle();
        InputMethodManager keyboard = (InputMethodManager) params.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        DialogFragment loops = (DialogFragment) params.getSupportFragmentManager().findFragmentByTag("custom loop");
        ((TextView) loops.getDialog().findViewById(R.id.edit_custom_loop_input)).setText("3");
        // Confirming 3 is expected to close the keyboard, as checked next.
        loops.getDialog().findViewById(R.id.tv_custom_loop_confirm).performClick();
        EditorRulesTest.idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Vertical flip is turned on before processing.
        params.findViewById(R.id.img_save_params_vertical).performClick();
        File gif = process(params);

        assertEquals(3, EditorJobsTest.plays(Files.readAllBytes(gif.toPath())));
        // upside down: the photos' green band from the bottom is now at the top
        BufferedImage first = ImageIO.read(gif);
        // At (70, 2) the flipped frame shows the photo's bottom band, whose green is 70 * 3 = 210.
        assertTrue((first.getRGB(70, 2) >> 8 & 0xFF) > 150);
        // At (10, height - 2) is the photo's top-left red half; the red byte must be exactly 0xFF.
        assertEquals(0xFF0000, first.getRGB(10, first.getHeight() - 2) & 0xFF0000);
        // back on the settings and submitted again: still flipped once
        BufferedImage again = ImageIO.read(process(params));
        assertTrue((again.getRGB(70, 2) >> 8 & 0xFF) > 150);
    }

    @Test
    public void processDialogEncodesAVideoWithTheChosenColourCount() throws Exception {
        // a clip of 8 upright stripes, each its own colour
        String clip = video("stripes", 500, 32, 24);
        // x / 4 makes 8 stripes 4 px wide: red 0, 32, … 224 and green 255, 223, … 31.
        Bitmap stripes = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                stripes.setPixel(x, y, Color.rgb(x / 4 * 32, 255 - x / 4 * 32, 0));
            }
        }
        // Added at the same times video() used; the colour count below depends on these stripes
        // being the frames the export reads.
        for (long t = 0; t < 500; t += 100) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip), t * 1000, stripes);
        }
        // The dialog runs in a plain activity, outside the settings and process screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GifProcessDialog dialog = new GifProcessDialog(host);
        dialog.show();
        List<String> result = new ArrayList<>();
        // The listener collects the written path once the result view is clicked.
        dialog.setResultListener(result::add);
        // 5 fps; quantize mode 2 with 8 colours, as the save screen's lowest colour level gives
        dialog.startExport(new VideoPlayer(host, clip, null), 0, 500, 1f, 5, false, 0, 2, 8, new FilterChain(), 0, new Size(32, 24));
        View view = dialog.findViewById(R.id.tv_gif_process);
        // Selected marks the end of the export, as on the process screen.
        EditorJobsTest.idleUntil(view::isSelected);
        view.performClick();
        assertEquals(3, frameReds(new File(result.get(0))).size());   // at 0, 200 and 400 ms
        BufferedImage first = ImageIO.read(new File(result.get(0)));
        // Row 12 runs across all 32 columns, so it crosses each of the 8 stripes.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < 32; x++) {
            colours.add(first.getRGB(x, 12));
        }
        // Exactly 8 distinct colours means the 8-colour palette kept each stripe apart and merged
        // none.
        assertEquals(8, colours.size());
    }

    @Test
    public void resultPromptsOnTheSecondAndThirdGifAndSharesThroughTheFileProviderAndHistoryDeletes() throws Exception {
        // three GIFs today, each looked at when made: from a video, from a GIF and from photos
        List<File> gifs = new ArrayList<>();
        List<Class<?>> prompts = new ArrayList<>();
        GifResultActivity result = null;
        // Three jobs in turn, each saved with default settings and then shown on its result
        // screen.
        for (int type : new int[]{MainActivity.TYPE_VIDEO, MainActivity.TYPE_GIF, MainActivity.TYPE_PHOTO}) {
            // The input GIF has two 100 ms frames, which matches the two-frame wait in editor().
            MainActivity main = type == MainActivity.TYPE_VIDEO ? editor(type, video("v", 1000, 32, 24), null)
                    : type == MainActivity.TYPE_GIF ? editor(type, EditorJobsTest.gif(tmp.newFile("in.gif"), 100, 100).getAbsolutePath(), null)
                    : editor(type, null, EditorJobsTest.photos(tmp.getRoot(), 2));
            File gif = EditorJobsTest.saveWithDefaults(main);
            gifs.add(gif);
            // Reset so the latest dialog can only come from this result screen.
            ShadowDialog.reset();
            result = Robolectric.buildActivity(GifResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    GifResultActivity.class).putExtra("path", gif.getAbsolutePath())).setup().get();
            EditorRulesTest.idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            // Null when no dialog is up, otherwise the class of the prompt shown.
            prompts.add(shown != null && shown.isShowing() ? shown.getClass() : null);
        }
        // No prompt after the first GIF, the comment prompt after the second and the recommend
        // prompt after the third.
        assertEquals(Arrays.asList(null, CommentDialog.class, RecommendDialog.class), prompts);

        result.findViewById(R.id.img_activity_gif_result_share).performClick();
        // The share button starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zixuan.gifmaker.fileprovider", stream.getAuthority());
        // The receiver can read the content URI only with this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The query goes through FileProvider, which must map the URI back to the photo GIF, the
        // last one made; it relies on the storage root and cleared cache from setUp.
        try (Cursor file = result.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(gifs.get(2).getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(gifs.get(2).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // the history from the Mine page: newest first, each with its type
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches MineFragment at once so its record row can be clicked.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.findViewById(R.id.rl_fragment_mine_record).performClick();
        // The history screen is built from the intent the Mine page started.
        GifRecordActivity history = Robolectric.buildActivity(GifRecordActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditorRulesTest.idle();
        RecyclerView rows = history.findViewById(R.id.recycler_activty_gif_record);
        List<String> types = new ArrayList<>();
        // Rows are read in screen order, newest first: photo, GIF, video.
        for (int i = 0; i < rows.getChildCount(); i++) {
            types.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item_gif_record_type)).getText().toString());
        }
        assertEquals(Arrays.asList("照片合成gif", "gif美化", "视频转gif"), types);

        deleteRow(history, 0, R.id.tv_dialog_record_delete_single);     // the photo GIF's record, its file stays
        deleteRow(history, 1, R.id.tv_dialog_record_delete_together);   // the video GIF's record and file
        // The first delete removes row 0, the photo record, so the rows become GIF and video; row
        // 1 is then the video's. Its file is gone while the photo GIF's remains.
        assertTrue(gifs.get(2).exists());
        assertFalse(gifs.get(0).exists());
        // Only the GIF job's record is left in the saver's store.
        assertEquals(1, new GifSaver().getRecords().size());
        rows.getChildAt(0).performClick();
        // Clicking the last row opens that GIF's path.
        assertEquals(gifs.get(1).getAbsolutePath(), shadowOf(history).getNextStartedActivity().getStringExtra("path"));
    }

    /** Manage, tick the row, delete, and the given choice in the delete dialog. */
    static void deleteRow(GifRecordActivity history, int row, int choice) {
        // Row indexes count visible children, so they shift after each deletion.
        RecyclerView rows = history.findViewById(R.id.recycler_activty_gif_record);
        // Manage mode shows each row's tick control.
        history.findViewById(R.id.tv_activity_gif_record_manage).performClick();
        EditorRulesTest.idle();
        rows.getChildAt(row).findViewById(R.id.img_item_gif_record_manage).performClick();
        history.findViewById(R.id.img_activity_gif_record_delete).performClick();
        EditorRulesTest.idle();
        // The dialog offers deleting the record alone or the record with its file; choice is the
        // id of the button to press.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        EditorRulesTest.idle();
    }
}
