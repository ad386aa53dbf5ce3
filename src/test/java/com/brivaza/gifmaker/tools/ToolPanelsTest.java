/*
 * Opens the MainActivity editor on a generated 80x60 GIF before each test, then opens its tool
 * panels by index through showFragment. The main looper is idled after each step so fragment
 * transactions and posted work run. Tests reach into panel views by id: touches drawn onto
 * HandPaintView, clicks on filter and crop-ratio list items, a RangeSeekBar moved through its xOf
 * method, and an activity result handed back to the image sticker panel. ColorPickerActivity is
 * built on its own to check touches before and after its image is in.
 */
package com.brivaza.gifmaker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.handpaint.HandPaintView;
import com.brivaza.gifmaker.ui.activities.ColorPickerActivity;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.fragments.BaseGifFragment;
import com.brivaza.gifmaker.ui.fragments.ClipFragment;
import com.brivaza.gifmaker.ui.fragments.FPSFragment;
import com.brivaza.gifmaker.ui.fragments.FilterFragment;
import com.brivaza.gifmaker.ui.fragments.ImageStickerFragment;
import com.brivaza.gifmaker.ui.fragments.PaintStickerFragment;
import com.brivaza.gifmaker.ui.fragments.PreviewFragment;
import com.brivaza.gifmaker.ui.fragments.SizeFragment;
import com.brivaza.gifmaker.ui.fragments.SpeedFragment;
import com.brivaza.gifmaker.ui.fragments.TextStickerFragment;
import com.brivaza.gifmaker.views.PickColorView;
import com.jaygoo.widget.RangeSeekBar;
import com.zixuan.gifmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/** Every tool panel opens over the editor, and the rules the paint and filter panels rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolPanelsTest {
    /**
     * Rebuilt by openEditor before every test.
     */
    private MainActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Set before the activity is built so anything reading gifmaker.server reaches the local
        // AppServer on the port its start returns.
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + appserver.AppServer.start(0));
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is the encoding of OpenGL ES 2.0 in ConfigurationInfo, reported to any code that
        // checks the device's GL version.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File gif = new File(app.getCacheDir(), "clip.gif");
        BufferedImage frame = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(frame, "gif", gif);
        Intent intent = new Intent(app, MainActivity.class).putExtra("type", 1).putExtra("path", gif.getPath());
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work the activity posted during setup before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment open(int tool) {
        editor.showFragment(tool);
        shadowOf(Looper.getMainLooper()).idle();
        // showFragment commits asynchronously, so the panel is read from the container only after
        // the looper has idled.
        return editor.getSupportFragmentManager().findFragmentById(R.id.frame_activity_main);
    }

    @Test
    public void everyToolPanelInflatesAndCloses() {
        // The order matches the tool index showFragment takes: index 0 is the image sticker panel,
        // 2 the filter panel, 4 paint and 5 clip.
        Class<?>[] panels = {ImageStickerFragment.class, TextStickerFragment.class, FilterFragment.class,
                PreviewFragment.class, PaintStickerFragment.class, ClipFragment.class, SizeFragment.class,
                FPSFragment.class, SpeedFragment.class};
        for (int tool = 0; tool < panels.length; tool++) {
            Fragment panel = open(tool);
            idleUntilLoaded();
            assertEquals(panels[tool], panel.getClass());
            assertNotNull(panel.getView());
            ((BaseGifFragment) panel).close();
            shadowOf(Looper.getMainLooper()).idle();
            // Once removed, the fragment is no longer added to the editor.
            assertFalse(panel.isAdded());
        }
    }

    /** Lets the panels' background loads (fonts, templates, filter previews) come back. */
    private static void idleUntilLoaded() {
        // Thirty rounds of idle plus a 20 ms sleep gives background threads about 600 ms to post
        // their results to the main thread.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled only after dispatchTouchEvent has returned.
        e.recycle();
    }

    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        // The midpoint move means each stroke has more than one move event between down and up.
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x2, y2);
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void paintUndoRedoThroughThePanelButtons() {
        Fragment panel = open(4);
        View root = panel.getView();
        HandPaintView paint = root.findViewById(R.id.hp_fragment_paint_sticker);
        View back = root.findViewById(R.id.img_fragment_paint_sticker_back);
        View forward = root.findViewById(R.id.img_fragment_paint_sticker_forward);
        stroke(paint, 10, 10, 60, 10);
        stroke(paint, 10, 40, 60, 40);
        // After two strokes the back button is marked as able to undo, and forward has nothing to
        // redo.
        assertTrue(back.isSelected());
        assertFalse(forward.isSelected());

        back.performClick();
        back.performClick();
        assertFalse(paint.canUndo());
        assertTrue(forward.isSelected());
        // With both strokes undone there is no painted bitmap left.
        assertEquals(null, paint.getPaintBit());
        // Back is clicked a third time with nothing to undo.
        back.performClick(); // nothing left to undo: no effect
        assertTrue(paint.canRedo());

        forward.performClick();
        // One redo restores one stroke, so one undo and one redo remain possible.
        assertTrue(paint.canUndo() && paint.canRedo());
        // a new stroke drops what could still be redone
        stroke(paint, 10, 70, 60, 70);
        assertFalse(paint.canRedo());
        assertFalse(forward.isSelected());
        // Three strokes now exist at y 10, 40 and 70; the new one at 70 replaced the redo entry
        // for y 40. Two undos then three redos leave both remaining strokes applied, and the third
        // redo changes nothing.
        back.performClick();
        back.performClick();
        forward.performClick();
        forward.performClick();
        forward.performClick(); // nothing left to redo: no effect
        assertTrue(paint.canUndo() && !paint.canRedo());
        // the layer is replayed on draw; its crop covers both remaining strokes (y 10 and 70)
        paint.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                paint.getWidth(), paint.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The remaining strokes lie at y 10 and 70, so a crop covering both is at least 70 - 10 =
        // 60 px tall.
        assertTrue(paint.getPaintBit().getHeight() >= 60);
    }

    private static void drag(RangeSeekBar bar, float value) {
        // xOf is called by reflection to turn a seek value into the x coordinate to touch.
        float x = ReflectionHelpers.callInstanceMethod(bar, "xOf", ReflectionHelpers.ClassParameter.from(float.class, value));
        // Down and up at the same point, halfway down the bar, act as a tap at that value.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void filterIntensityReachesTheFilterThroughItsAdjuster() {
        Fragment panel = open(2);
        View root = panel.getView();
        RecyclerView list = root.findViewById(R.id.recycler_fragment_filter_list);
        RangeSeekBar intensity = root.findViewById(R.id.sb_fragment_filter);
        // A list that has never been laid out has no view holders. Laying it out 2000 px wide
        // binds enough items for position 4 to be found.
        list.measure(2000 | 1 << 30, 200 | 1 << 30);
        list.layout(0, 0, 2000, 200);
        // The intensity bar stays hidden until a filter is chosen.
        assertEquals(View.GONE, intensity.getVisibility());
        // item 0 is the original, then the filter types in order: 亮度 (brightness) is the fifth
        View brightness = list.findViewHolderForAdapterPosition(4).itemView;
        brightness.performClick();
        assertEquals(View.VISIBLE, intensity.getVisibility());
        // The bar needs a real width before xOf can give meaningful coordinates.
        intensity.measure(400 | 1 << 30, 80 | 1 << 30);
        intensity.layout(0, 0, 400, 80);

        // The filter is fetched once, so each drag below is read back from the same instance.
        GPUImageBrightnessFilter filter = brightnessFilter(list);
        drag(intensity, 0);
        float low = ReflectionHelpers.getField(filter, "brightness");
        drag(intensity, 100);
        float high = ReflectionHelpers.getField(filter, "brightness");
        // The seek range maps linearly onto brightness: 0 gives -0.5, 100 gives 0.5 and 50 gives
        // 0, i.e. (value - 50) / 100.
        assertEquals(-0.5f, low, 0.02f);
        assertEquals(0.5f, high, 0.02f);
        drag(intensity, 50);
        assertEquals(0f, (float) ReflectionHelpers.getField(filter, "brightness"), 0.02f);
        assertNotEquals(low, high);
    }

    private static GPUImageBrightnessFilter brightnessFilter(RecyclerView list) {
        Object adapter = list.getAdapter();
        // getFilter(4) on the adapter and the mGPUImageFilter field of its result are reached by
        // reflection, matching the list position clicked above.
        Object bean = ReflectionHelpers.callInstanceMethod(adapter, "getFilter", ReflectionHelpers.ClassParameter.from(int.class, 4));
        return (GPUImageBrightnessFilter) ReflectionHelpers.getField(bean, "mGPUImageFilter");
    }

    @Test
    public void cropRatioGivesTheCropRectangle() {
        Fragment panel = open(5);
        idleUntilLoaded();
        View root = panel.getView();
        com.brivaza.gifmaker.views.CropImageView crop = root.findViewById(R.id.crop_fragment_clip);
        RecyclerView ratios = root.findViewById(R.id.recycler_fragment_clip);
        // Read before any ratio is clicked, so it is the full fitted frame.
        android.graphics.RectF whole = crop.getCropRect();
        // the 80x60 frame is fitted into the view
        assertEquals(80f / 60f, whole.width() / whole.height(), 0.01f);
        String[] labels = {"原始", "1:1", "1:2", "1:3", "2:1", "2:3", "3:1", "3:2", "3:4", "4:3"};
        // Each expected value is width / height for the label at the same index, with the original
        // keeping 80 / 60.
        float[] expected = {80f / 60f, 1f, 0.5f, 1f / 3, 2f, 2f / 3, 3f, 1.5f, 0.75f, 4f / 3};
        // Each item is scrolled into view first, because only bound items have view holders. Going
        // from last to first leaves the original ratio selected when the loop ends.
        for (int i = labels.length - 1; i >= 0; i--) {
            ratios.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder item = ratios.findViewHolderForAdapterPosition(i);
            assertEquals(labels[i], ((android.widget.TextView) item.itemView.findViewById(R.id.tv_item_gif_clip)).getText().toString());
            item.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.graphics.RectF rect = crop.getCropRect();
            assertEquals(labels[i], expected[i], rect.width() / rect.height(), 0.02f);
            // the largest such rectangle inside the image, centred on it
            assertTrue(labels[i], whole.contains(rect) && (Math.abs(rect.width() - whole.width()) < 1 || Math.abs(rect.height() - whole.height()) < 1));
            // The crop stays centred on the frame within 1 px in both directions.
            assertEquals(whole.centerX(), rect.centerX(), 1f);
            assertEquals(whole.centerY(), rect.centerY(), 1f);
        }
        // 4:3 is the frame's own ratio: the whole frame, not a square
        ratios.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        ratios.findViewHolderForAdapterPosition(9).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exact equality: 4:3 equals 80:60, so the crop is the whole frame.
        assertEquals(whole, crop.getCropRect());
    }

    @Test
    public void colourPickerTakesNoFingerBeforeItsImageIsIn() throws Exception {
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(android.graphics.Color.BLUE);
        int[] left = new int[20 * 30];
        java.util.Arrays.fill(left, android.graphics.Color.RED);
        // setPixels with stride 20 writes a 20x30 red block at the origin, making columns 0 to 19
        // red and 20 to 39 blue.
        image.setPixels(left, 0, 20, 0, 0, 20, 30);
        File png = new File(editor.getCacheDir(), "pick.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only create() runs, so the picker view exists but the activity is not yet started. The
        // touches below arrive before the image is in.
        org.robolectric.android.controller.ActivityController<ColorPickerActivity> picking = Robolectric.buildActivity(
                ColorPickerActivity.class, new Intent(editor, ColorPickerActivity.class).putExtra("path", png.getPath())).create();
        PickColorView picker = picking.get().findViewById(R.id.pick_color_picker);
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picker, MotionEvent.ACTION_MOVE, 20, 20);
        picking.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The centre of the 40x30 image is x 20, the first blue column, so blue here shows the
        // early touches at (10, 10) and (20, 20) were ignored.
        assertEquals(android.graphics.Color.BLUE, picker.getCurrentColor());   // the image's centre
        // A quarter of the view's width falls in the left half of the image, which is red.
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() / 4f, picker.getHeight() / 2f);
        assertEquals(android.graphics.Color.RED, picker.getCurrentColor());
    }

    @Test
    public void netStickerSearchResultBecomesASticker() throws Exception {
        Fragment panel = open(0);
        idleUntilLoaded();
        View root = panel.getView();
        com.google.android.material.tabs.TabLayout tabs = root.findViewById(R.id.tab_image_sticker);
        RecyclerView grid = root.findViewById(R.id.recycler_fragment_image_sticker);
        tabs.getTabAt(1).select();
        // Visiting tab 1 then tab 2 makes two first visits, which the spacing check below relies
        // on.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // each tab's first visit swaps the grid's spacing, it does not stack another one
        assertEquals(1, grid.getItemDecorationCount());
        // Clicking the first cell of this tab starts StickerDownloadActivity for a result.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(com.brivaza.gifmaker.ui.activities.StickerDownloadActivity.class.getName(), search.getComponent().getClassName());

        // A 50x40 PNG saved as "1" in the net_sticker directory plays the part of a downloaded
        // result.
        File saved = new File(com.brivaza.gifmaker.utils.FileUtils.getDirectory(editor, "net_sticker"), "1");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(50, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(saved)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.brivaza.gifmaker.sticker.StickerView stickers = editor.findViewById(R.id.sticker);
        int before = stickers.getBank().size();
        // The result is handed straight to the panel with request code 10086 and the file path.
        // onResume follows, as it would on return from the search.
        panel.onActivityResult(10086, android.app.Activity.RESULT_OK, new Intent().putExtra("path", saved.getPath()));
        panel.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one sticker is added, at index before, and it is a bitmap sticker.
        assertEquals(before + 1, stickers.getBank().size());
        assertEquals(com.brivaza.gifmaker.sticker.Sticker.TYPE_BITMAP, stickers.getBank().get(before).getType());
        // the 网络 grid now lists the saved picture after its search cell
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
