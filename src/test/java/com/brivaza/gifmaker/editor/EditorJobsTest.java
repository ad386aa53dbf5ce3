/*
 * Tests whole editor jobs end to end, and holds the helpers EditorJobs2Test also uses. The shared
 * helpers poll the main looper, write test photos and GIFs with set frame delays, read a GIF's
 * loop count through Glide's decoder, and run the default save path. The photo test follows one
 * file from the home page through the gallery, the picture list, the editor, the settings and the
 * process screen to the result screen and the history. The two GIF tests check per-frame delays
 * and the player's clock after a return from the frame list. No setUp exists here, so each test
 * calls enableGles2 itself, and the photo test also grants storage permissions.
 */
package com.brivaza.gifmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import com.brivaza.gifmaker.ui.activities.GifProcessActivity;
import com.brivaza.gifmaker.ui.activities.GifRecordActivity;
import com.brivaza.gifmaker.ui.activities.GifResultActivity;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.activities.PictureListActivity;
import com.brivaza.gifmaker.ui.activities.SaveParamsActivity;
import com.zixuan.gifmaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.ImageInputStream;

import app.editor.player.PlayerControl;
import app.player.Player;

/** Editor jobs from their start to the written GIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each round drains the main looper, checks the condition, then sleeps 10 ms so background
     * work can advance. After 1500 rounds, at least 15 s of sleep, it fails; an exception from the
     * condition propagates at once.
     */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** 80x60 photos: left half red with blue = 80 * i, right half blue, a green gradient band at the bottom. */
    static ArrayList<String> photos(File dir, int count) throws Exception {
        // Files are written as photo0.png, photo1.png, … in dir, and their absolute paths are
        // returned in that order.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 60; y++) {
                for (int x = 0; x < 80; x++) {
                    // Rows 44..59 are a band with red 0, green x * 3 (0..237) and blue y * 4.
                    // Above the band, the left half is red 0xFF with blue 80 * i, so photos 0..3
                    // get blue 0, 80, 160, 240. The right half is pure blue.
                    int rgb = y >= 44 ? (x * 3) << 8 | (y * 4) : x < 40 ? 0xFF0000 | (80 * i) : 0x0000FF;
                    image.setRGB(x, y, rgb);
                }
            }
            File file = new File(dir, "photo" + i + ".png");
            ImageIO.write(image, "png", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void photosToGifWithTheChosenSettings() throws Exception {
        // This class has no setUp, so the test prepares GLES2 and permissions itself.
        EditorRulesTest.enableGles2();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<String> photos = photos(tmp.getRoot(), 4);

        // home → gallery picks photos 0, 1, 2 → the list: add photo 3 from the gallery, delete photo 1, drag photo 3 to the front
        Intent list = EditorJobs2Test.fromHome(R.id.rl_fragment_photo, photos.get(0), photos.get(1), photos.get(2));
        // The list screen built from the intent the home page started with photos 0, 1, 2.
        PictureListActivity pictures = Robolectric.buildActivity(PictureListActivity.class, list).setup().get();
        RecyclerView grid = pictures.findViewById(R.id.recycler_activity_picture_list);
        // The grid fills asynchronously; three children mean the picked photos are laid out.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        // The home click already started the gallery once, so the double-click guard is reset
        // before the add button starts it again.
        EditorJobs2Test.freshGallery();
        pictures.findViewById(R.id.img_activity_picture_list_add).performClick();
        EditorJobs2Test.answerGallery(pictures, photos.get(3));
        idleUntil(() -> grid.getChildCount() == 4);
        // Deletes position 1, photo 1, leaving 0, 2, 3.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_picture_list_delete).performClick();
        EditorRulesTest.idle();
        // Moving cell 2 (photo 3) to position 0 gives 3, 0, 2, the order asserted below.
        EditorRulesTest.dragCell(grid, 2, 0);
        pictures.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        Intent editor = shadowOf(pictures).getNextStartedActivity();
        assertEquals(Arrays.asList(photos.get(3), photos.get(0), photos.get(2)), editor.getStringArrayListExtra("path"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        EditorRulesTest.idle();
        main.findViewById(R.id.tv_activity_main_save).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The full output width is the photos' 80 px before any resizing.
        assertEquals(80, settings.getIntExtra("outputWidth", 0));

        // half size, colour level 0 (8 colours), no loop, reversed, flipped left to right
        SaveParamsActivity params = Robolectric.buildActivity(SaveParamsActivity.class, settings).setup().get();
        EditorRulesTest.idle();
        // Half of the size bar gives 40x30 output, checked in the file header below.
        EditorRulesTest.drag(params.findViewById(R.id.sb_save_params_size), fractionX(params.findViewById(R.id.sb_save_params_size), 0.5f));
        // Dragging far past the left end sets the lowest colour level.
        EditorRulesTest.drag(params.findViewById(R.id.sb_save_params_compress), -1000);
        // The label opens an intro dialog whose text is checked.
        params.findViewById(R.id.tv_save_params_compress_label).performClick();
        TextView intro = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_params_intro_content);
        assertTrue(intro.getText().toString().startsWith("色彩丰富度"));
        params.findViewById(R.id.rb_save_params_noloop).performClick();
        params.findViewById(R.id.switch_save_params_reverse).performClick();
        params.findViewById(R.id.img_save_params_horizontal).performClick();
        params.findViewById(R.id.tv_save_params_submit).performClick();
        // Submitting must lead to the process screen.
        Intent process = shadowOf(params).getNextStartedActivity();
        assertEquals(GifProcessActivity.class.getName(), process.getComponent().getClassName());

        GifProcessActivity progress = Robolectric.buildActivity(GifProcessActivity.class, process).setup().get();
        View result = progress.findViewById(R.id.tv_gif_process);
        idleUntil(result::isSelected);
        result.performClick();
        Intent shown = shadowOf(progress).getNextStartedActivity();
        assertEquals(GifResultActivity.class.getName(), shown.getComponent().getClassName());
        File gif = new File(shown.getStringExtra("path"));
        // The file is saved under DCIM/brivaza/ in public storage.
        assertTrue(gif.getAbsolutePath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/brivaza/"));

        byte[] bytes = Files.readAllBytes(gif.toPath());
        // Bytes 6-7 hold the GIF logical screen width and bytes 8-9 its height, both
        // little-endian.
        assertEquals(40, (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8);
        assertEquals(30, (bytes[8] & 0xFF) | (bytes[9] & 0xFF) << 8);
        // A plays count of 1 means the GIF is shown once, matching the no-loop choice.
        assertEquals(1, plays(bytes));
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            int[] order = {2, 0, 3};   // the list's order 3, 0, 2, reversed
            for (int k = 0; k < 3; k++) {
                BufferedImage frame = reader.read(k);
                // flipped: the photo's red half is now on the right
                int red = frame.getRGB(30, 8);
                assertTrue(Integer.toHexString(red), (red >> 16 & 0xFF) > 150);
                // Blue within 30 of 80 * order[k] leaves room for the 8-colour palette; frame 0 is
                // photo 2, blue 160.
                assertEquals(80 * order[k], red & 0xFF, 30);
                // (8, 8) now lies in the blue half: high blue, low red.
                assertTrue((frame.getRGB(8, 8) & 0xFF) > 150 && (frame.getRGB(8, 8) >> 16 & 0xFF) < 100);
                Set<Integer> colours = new HashSet<>();
                for (int y = 0; y < frame.getHeight(); y++) {
                    for (int x = 0; x < frame.getWidth(); x++) {
                        colours.add(frame.getRGB(x, y));
                    }
                }
                // Every pixel of the frame is checked, so the palette limit must hold across the
                // whole image.
                assertTrue("colours " + colours.size(), colours.size() <= 8);
            }
        }

        // the result screen shows pixel size, file size and path
        GifResultActivity resultScreen = Robolectric.buildActivity(GifResultActivity.class, shown).setup().get();
        // The result screen shows pixel size as "width * height", a size string and the path.
        assertEquals("40 * 30", ((TextView) resultScreen.findViewById(R.id.tv_gif_result_pixel)).getText().toString());
        assertEquals(GifResultActivity.formatSize(gif.length()), ((TextView) resultScreen.findViewById(R.id.tv_gif_result_size)).getText().toString());
        assertEquals(gif.getAbsolutePath(), ((TextView) resultScreen.findViewById(R.id.tv_gif_result_location)).getText().toString());

        // the history lists it as a photo GIF and opens it
        GifRecordActivity history = Robolectric.buildActivity(GifRecordActivity.class).setup().get();
        // The history loads its records after layout, so idling comes before reading rows.
        EditorRulesTest.idle();
        RecyclerView rows = history.findViewById(R.id.recycler_activty_gif_record);
        // Exactly one record: the GIF made in this test.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("照片合成gif", ((TextView) row.findViewById(R.id.tv_item_gif_record_type)).getText().toString());
        row.performClick();
        assertEquals(gif.getAbsolutePath(), shadowOf(history).getNextStartedActivity().getStringExtra("path"));
    }

    /**
     * Maps a fraction of the bar's track to an x coordinate, with the track taken as the width
     * minus padding minus a 10 dp inset at each end. With width 200, no padding and density 1, 0.5
     * gives 10 + 0.5 × 180 = 100.
     */
    public static float fractionX(View seekBar, float fraction) {
        float r = 10 * seekBar.getResources().getDisplayMetrics().density;
        return seekBar.getPaddingLeft() + r + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - 2 * r);
    }

    /** How many times the result screen's viewer (Glide) plays the GIF: 0 forever. */
    static int plays(byte[] gif) {
        // Only the decoder is built, not a full Glide instance; read() parses the header, loop
        // extension and frames from the byte array.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(gif);
        return decoder.getTotalIterationCount();
    }

    /** A 60x40 GIF whose frames have the given delays (ms) and different colours. */
    static File gif(File file, int... delays) throws Exception {
        // Uses the JDK's own GIF writer, apart from the app's encoder.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < delays.length; i++) {
                // Every pixel of frame i is 0x3050F0 + 0x400000 * i, so the red byte is 0x30,
                // 0x70, 0xB0 for frames 0..2.
                BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 40; y++) {
                    for (int x = 0; x < 60; x++) {
                        image.setRGB(x, y, 0x3050F0 + 0x400000 * i);
                    }
                }
                ImageWriteParam param = writer.getDefaultWriteParam();
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                // The writer's default metadata already holds a GraphicControlExtension node, so
                // item(0) exists.
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                // GIF delays are stored in hundredths of a second, so 300 ms becomes 30.
                gce.setAttribute("delayTime", String.valueOf(delays[i] / 10));
                // The edited tree is written back before the frame is added to the sequence.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), param);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    /** Runs settings (as they are) and the process screen; returns the written GIF. */
    static File saveWithDefaults(MainActivity main) throws Exception {
        // The same steps as EditorJobs2Test.process, but the settings are submitted without
        // changes.
        main.findViewById(R.id.tv_activity_main_save).performClick();
        SaveParamsActivity params = Robolectric.buildActivity(SaveParamsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditorRulesTest.idle();
        params.findViewById(R.id.tv_save_params_submit).performClick();
        GifProcessActivity progress = Robolectric.buildActivity(GifProcessActivity.class,
                shadowOf(params).getNextStartedActivity()).setup().get();
        View result = progress.findViewById(R.id.tv_gif_process);
        // The process screen's result view turns selected when the export is done.
        idleUntil(result::isSelected);
        result.performClick();
        return new File(shadowOf(progress).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void gifFramesKeepTheirDelaysAndAnEditedOne() throws Exception {
        EditorRulesTest.enableGles2();
        // Three frames of 100, 200 and 300 ms.
        File source = gif(tmp.newFile("in.gif"), 100, 200, 300);
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", MainActivity.TYPE_GIF)
                .putExtra("path", source.getAbsolutePath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        RecyclerView strip = main.findViewById(R.id.recycler_activity_main_photo);
        // The children must also be laid out, since the first child is clicked next.
        idleUntil(() -> strip.getAdapter().getItemCount() == 3 && strip.getChildCount() == 3);

        // the first frame's delay set to 1.0 s on the strip: seconds bar to 1 of 10
        strip.getChildAt(0).performClick();
        EditorRulesTest.idle();
        // The delay dialog's views are searched through its window's decor view.
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View seconds = dialog.findViewById(R.id.seek_dialog_picture_player);
        EditorRulesTest.drag(seconds, fractionX(seconds, 0.1f));
        // Confirming applies the new delay to the first frame only.
        dialog.findViewById(R.id.tv_dialog_picture_player_confirm).performClick();
        EditorRulesTest.idle();

        // Saved with default settings, so the other two frames keep their source delays.
        File gif = saveWithDefaults(main);
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            // In hundredths: the edited 1.0 s gives 100, the untouched 200 and 300 ms give 20 and
            // 30.
            int[] expected = {100, 20, 30};
            for (int k = 0; k < 3; k++) {
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(k).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                assertEquals(expected[k], Integer.parseInt(gce.getAttribute("delayTime")));
                // The red byte is 0x30 + 0x40 * k, allowing 8 either way for palette rounding.
                assertEquals(0x30 + 0x40 * k, reader.read(k).getRGB(30, 20) >> 16 & 0xFF, 8);   // its own colour
            }
        }
    }

    @Test
    public void gifPreviewSeeksToItsRangeStartAndKeepsOneClockAfterTheFrameList() throws Exception {
        EditorRulesTest.enableGles2();
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", MainActivity.TYPE_GIF)
                .putExtra("path", gif(tmp.newFile("in.gif"), 1000, 1000, 1000).getAbsolutePath());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, editor).setup();
        MainActivity main = screen.get();
        RecyclerView strip = main.findViewById(R.id.recycler_activity_main_photo);
        idleUntil(() -> strip.getAdapter().getItemCount() == 3);
        // The private "editor" field is read by reflection to reach the player the screen drives.
        Field field = MainActivity.class.getDeclaredField("editor");
        field.setAccessible(true);
        Player player = ((PlayerControl) field.get(main)).getPlayer();

        // The range starts at the second of three 1000 ms frames.
        player.setRange(1000, 3000);
        player.seekTo(1000);
        EditorRulesTest.idle();
        // After the seek and one idle, the clock stands at the range start.
        assertEquals(1000, player.getCurrentPosition());

        // to the frame list and back: its answer re-times the player before the screen resumes
        main.findViewById(R.id.img_activity_main_modify).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        // Pause, result and resume follow the order a real return from a started activity takes:
        // the result arrives before onResume.
        screen.pause();
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent());
        screen.resume();
        // 600 ms of main-looper time moves the clock from 1000 to 1600; any other value means the
        // clock was reset to the range start or advanced twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1600, player.getCurrentPosition());
    }
}
