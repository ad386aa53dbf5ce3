/*
 * Checks the compress and split pages one step at a time under Robolectric, opening them directly
 * instead of from home. gif() writes real animated GIFs with ImageIO, giving each frame a distinct
 * hue, so output sizes and which frame a row shows can both be checked. generate() drives the
 * compress page to its generate button and returns the params it left in BaseApplication's shared
 * data. split() and tapFrame() open the split page and toggle rows. The pick-mode test feeds the
 * frames it picks back through generate(), joining the two pages.
 */
package com.brivaza.gifmaker.compress;

import static com.brivaza.gifmaker.fonts.FontsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CompressParamsBean;
import com.brivaza.gifmaker.ui.activities.GifCompressActivity;
import com.brivaza.gifmaker.ui.activities.GifProcessActivity;
import com.brivaza.gifmaker.ui.activities.PictureListActivity;
import com.brivaza.gifmaker.ui.activities.SeperateActivity;
import com.zixuan.gifmaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Compress presets, picking kept frames, saving and editing split frames. */
@RunWith(RobolectricTestRunner.class)
public class CompressSplitTest {

    /**
     * Source GIFs for each test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    /** A GIF of the given size whose frames are filled with gradients from different colours to black. */
    static File gif(File file, int width, int height, int frames) throws Exception {
        // Takes the first GIF writer ImageIO offers; try-with-resources closes the stream after
        // endWriteSequence.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                // Frame i starts at hue i/frames, with full saturation and brightness at the
                // top-left, and fades to black at the bottom-right. For example, frames = 4 gives
                // hues 0, 0.25, 0.5 and 0.75. Darkening keeps the hue, which the fling test reads
                // back at the centre pixel.
                g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(i / (float) frames, 1f, 1f), width, height, Color.BLACK));
                g.fillRect(0, 0, width, height);
                g.dispose();
                // default metadata: each frame gets its own control block, as decoders expect
                writer.writeToSequence(new IIOImage(image, null, writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null)), null);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    private static CompressParamsBean generate(String path, int type, ArrayList<Integer> pickedFrames) {
        // The page gets only a path and a preset type; everything else is left at its defaults.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifCompressActivity.class)
                .putExtra("path", path).putExtra("type", type);
        GifCompressActivity page = Robolectric.buildActivity(GifCompressActivity.class, intent).setup().get();
        // With null no frames are picked, and the params then carry every frame index.
        if (pickedFrames != null) {
            page.findViewById(R.id.rl_gif_compress_frames).performClick();
            Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
            // The frames row must open the split page in mode 1. The kept indexes then come back
            // under indexs as that page's result.
            assertEquals(1, pick.getIntExtra("mode", 0));
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("indexs", pickedFrames));
        }
        page.findViewById(R.id.tv_gif_compress_generate).performClick();
        Intent process = shadowOf(page).getNextStartedActivity();
        assertEquals(GifProcessActivity.class.getName(), process.getComponent().getClassName());
        // The process page is started with type 1 whichever preset was chosen.
        assertEquals(1, process.getIntExtra("type", 0));
        // The params are read after the click, from the shared data the page stored under
        // gif_params.
        return (CompressParamsBean) BaseApplication.getSharedData("gif_params");
    }

    @Test
    public void aPresetCapsTheLongestEdgeAndOriginalKeepsIt() throws Exception {
        String path = gif(tmp.newFile("wide.gif"), 700, 350, 2).getAbsolutePath();
        // Emoji caps the longer edge at 240 and official account at 640, keeping the ratio, so
        // 700x350 becomes 240x120 and 640x320. At 700, the image is already under 1080, so HD
        // keeps its size.
        int[][] expected = {{700, 350}, {240, 120}, {640, 320}, {700, 350}}; // original, emoji, official account, HD 1080
        for (int type = 0; type < 4; type++) {
            CompressParamsBean params = generate(path, type, null);
            assertEquals("type " + type, expected[type][0], params.getWidth());
            assertEquals("type " + type, expected[type][1], params.getHeight());
            assertEquals(path, params.getPath());
            // No frame was picked, so both frames of the two-frame GIF are kept.
            assertEquals(Arrays.asList(0, 1), params.getIndexs());
        }
        String tall = gif(tmp.newFile("tall.gif"), 300, 900, 1).getAbsolutePath();
        CompressParamsBean params = generate(tall, 1, null);
        // The cap follows whichever edge is longer: 900 tall becomes 240, and 300 scales by the
        // same factor to 80.
        assertEquals(80, params.getWidth());
        assertEquals(240, params.getHeight());
    }

    private static Activity split(String path, int mode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeperateActivity.class)
                .putExtra("path", path).putExtra("mode", mode);
        Activity page = Robolectric.buildActivity(SeperateActivity.class, intent).setup().get();
        RecyclerView grid = page.findViewById(R.id.recycler_activity_seperate);
        // Returns once at least one row has been laid out.
        idleUntil(() -> grid.getChildCount() > 0);
        return page;
    }

    private static void tapFrame(Activity page, int index) throws Exception {
        RecyclerView grid = page.findViewById(R.id.recycler_activity_seperate);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.img_item_gif_seperate).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowFlungAwayAndBackBeforeItsFrameIsDecodedKeepsItsOwnFrame() throws Exception {
        // With 40 frames, adjacent hues are 1/40 = 0.025 apart.
        int frames = 40;
        Activity page = split(gif(tmp.newFile("long.gif"), 60, 40, frames).getAbsolutePath(), SeperateActivity.MODE_NORMAL);
        RecyclerView grid = page.findViewById(R.id.recycler_activity_seperate);
        // Waits until every visible row shows a drawable, so the scrolls below start from a fully
        // decoded screen.
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.img_item_gif_seperate)).getDrawable() == null) return false;
            }
            return true;
        });
        // a quick fling to the end and back: rows are rebound before their frames come back
        for (int dy : new int[]{300, 300, 300, 300, -300, -300, -300, -300}) {
            // All eight scrolls run back to back with no idling in between.
            grid.scrollBy(0, dy);
        }
        // Each round calls idleUntil with a condition that already holds and then sleeps 20 ms,
        // about a second of sleep in all for pending decodes to land.
        for (int i = 0; i < 50; i++) {
            idleUntil(() -> true);
            Thread.sleep(20);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_item_gif_seperate)).getDrawable()).getBitmap();
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            // Shifts bind tighter than the mask, so these are the red, green and blue bytes. Only
            // the hue is kept, because the centre pixel is partly darkened toward black.
            float hue = Color.RGBtoHSB(pixel >> 16 & 0xff, pixel >> 8 & 0xff, pixel & 0xff, null)[0];
            // Hue is circular, so the distance wraps around: a hue of 0.98 is 0.02 from frame 0,
            // and row 10 expects 10/40 = 0.25.
            float off = Math.abs(hue - grid.getChildAdapterPosition(row) / (float) frames);
            assertTrue("row " + grid.getChildAdapterPosition(row), Math.min(off, 1 - off) < 0.05f);
        }
    }

    @Test
    public void pickModeReturnsTheKeptFramesAscendingAndTheyReachTheCompressParams() throws Exception {
        String path = gif(tmp.newFile("five.gif"), 60, 40, 5).getAbsolutePath();
        Activity pick = split(path, SeperateActivity.MODE_PICK);
        for (int frame : new int[]{3, 0, 4, 1, 4}) { // the second tap on 4 unselects it
            tapFrame(pick, frame);
        }
        pick.findViewById(R.id.tv_activity_seperate_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<Integer> kept = (ArrayList<Integer>) shadowOf(pick).getResultIntent().getSerializableExtra("indexs");
        // Taps 3, 0, 4, 1, 4 leave 3, 0 and 1 selected, and the result must list them in ascending
        // order.
        assertEquals(Arrays.asList(0, 1, 3), kept);

        // The same list, passed in as the pick result, must reach the compress params unchanged.
        assertEquals(kept, generate(path, 0, kept).getIndexs());
    }

    @Test
    public void aGifThatFailsToLoadLeavesSaveEditAndReverseHarmless() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeperateActivity.class)
                .putExtra("path", tmp.newFile("empty.gif").getAbsolutePath());
        Activity page = Robolectric.buildActivity(SeperateActivity.class, intent).setup().get();
        for (int button : new int[]{R.id.tv_activity_seperate_save, R.id.tv_activity_seperate_edit, R.id.tv_activity_seperate_reverse}) {
            page.findViewById(button).performClick();
        }
        // None of the three clicks may throw or close the page.
        assertFalse(page.isFinishing());
    }

    @Test
    public void savingWritesOnePngPerSelectedFrameAtFullSize() throws Exception {
        String path = gif(tmp.newFile("big.gif"), 640, 520, 4).getAbsolutePath();
        // Saved frames land in this DCIM subfolder.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "acmeapps");
        Activity page = split(path, SeperateActivity.MODE_NORMAL);
        page.findViewById(R.id.tv_activity_seperate_manage).performClick(); // select all
        tapFrame(page, 2);                                                   // but frame 2
        page.findViewById(R.id.tv_activity_seperate_save).performClick();
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Four frames with frame 2 deselected leave three PNGs.
        assertEquals(3, out.listFiles().length);
        for (File png : out.listFiles()) {
            // The format comes from the file's content, read by an ImageIO reader, not from its
            // name.
            assertEquals("png", ImageIO.getImageReaders(ImageIO.createImageInputStream(png)).next().getFormatName());
            BufferedImage frame = ImageIO.read(png);
            // Full size means the source's 640x520, not a thumbnail.
            assertEquals(640, frame.getWidth());
            assertEquals(520, frame.getHeight());
        }
    }

    @Test
    public void editWithTwoFramesHandsTheirPathsToThePhotoList() throws Exception {
        String path = gif(tmp.newFile("three.gif"), 60, 40, 3).getAbsolutePath();
        Activity page = split(path, SeperateActivity.MODE_NORMAL);
        TextView edit = page.findViewById(R.id.tv_activity_seperate_edit);
        tapFrame(page, 1);
        // With one frame selected, edit is hidden; with two, it is shown.
        assertEquals(View.GONE, edit.getVisibility());
        tapFrame(page, 2);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        idleUntil(() -> page.isFinishing());
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), list.getComponent().getClassName());
        // The photo list gets type 3 and the two paths, each of which must already exist as a
        // file.
        assertEquals(3, list.getIntExtra("type", 0));
        List<String> paths = list.getStringArrayListExtra("path");
        assertEquals(2, paths.size());
        for (String p : paths) {
            assertTrue(p, new File(p).isFile());
        }
    }
}
