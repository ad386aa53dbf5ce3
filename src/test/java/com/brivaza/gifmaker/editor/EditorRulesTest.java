/*
 * Robolectric tests for the editor. They cover a list player's timing after one frame's delay is
 * changed through the strip dialog, and its clock, range, pause and release, and how it handles an
 * unreadable file. They also cover the crop-to-output size rule, reordering, deleting and viewing
 * frames in the picture grid, picking images into an empty photo list, and deleting history
 * records with or without their files. Helpers write coloured PNGs to a temporary folder, enable
 * GL ES 2 for GPUImage, drain the main looper, and drive sliders and the grid's ItemTouchHelper
 * directly. Data passes between test and activities through BaseApplication shared data under
 * "frames" and through records that GifSaver persists.
 */
package com.brivaza.gifmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CropParamsBean;
import com.brivaza.gifmaker.bean.GifRecordBean;
import com.brivaza.gifmaker.ui.activities.CommonPictureActivity;
import com.brivaza.gifmaker.ui.activities.GifRecordActivity;
import com.brivaza.gifmaker.ui.activities.PictureListActivity;
import com.brivaza.gifmaker.ui.adapters.PicturePlayerAdapter;
import com.jaygoo.widget.RangeSeekBar;
import com.zixuan.gifmaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import android.util.Size;

import app.gif.edit.CropSizeCalculator;
import app.gif.frame.Frame;
import app.search.GifSaver;
import app.player.BasePlayer;
import app.player.FrameListPlayer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Rules the editor screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    /**
     * Each test gets a fresh folder, removed afterwards, so PNGs and record files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** PNG files of the given size, each a different colour. */
    static ArrayList<String> pngs(File dir, int count, int width, int height) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // The hue i/count spreads the frames evenly round the colour wheel, so count 4 gives
            // hues 0, 0.25, 0.5 and 0.75 and no two frames look alike.
            g.setColor(Color.getHSBColor(i / (float) count, 1f, 1f));
            g.fillRect(0, 0, width, height);
            g.dispose();
            // Names depend only on i, so a second call on the same folder overwrites photo0.png
            // and the files after it.
            File file = new File(dir, "photo" + i + ".png");
            ImageIO.write(image, "png", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** GPUImage refuses to start on a device without GL ES 2. */
    static void enableGles2() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so this value reads as 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    static void idle() {
        // Runs the main-looper tasks that are already due without moving the paused clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on a slider from its left end to x. */
    public static void drag(View view, float x) {
        // All three events share down time t and are 10 ms apart, so the view sees one
        // down-move-up gesture; y stays at 5 and only x changes.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** The cell at from dragged onto the one at to, then let go, as the grid's ItemTouchHelper sees it. */
    static void dragCell(RecyclerView grid, int from, int to) throws Exception {
        ItemTouchHelper.Callback callback = null;
        // attachToRecyclerView registers the helper as an item decoration, so the scan finds it
        // there; if several match, the last one wins.
        for (int i = 0; i < grid.getItemDecorationCount(); i++) {
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback sits in a private field, so reflection is the only way to reach it.
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                callback = (ItemTouchHelper.Callback) f.get(grid.getItemDecorationAt(i));
            }
        }
        RecyclerView.ViewHolder moved = grid.findViewHolderForAdapterPosition(from);
        // onMove reports the hover over the target as a real drag would; clearView is what the
        // helper calls on release, so work done on drop runs as well.
        callback.onMove(grid, moved, grid.findViewHolderForAdapterPosition(to));
        callback.clearView(grid, moved);
        // Lets adapter updates posted during the move and drop land before the test reads the
        // list.
        idle();
    }

    /** A list player on the files, prepared. */
    static FrameListPlayer listPlayer(AppCompatActivity activity, ArrayList<String> paths, GPUImageView view) {
        FrameListPlayer player = new FrameListPlayer(activity, paths, view);
        // An empty callback is set before prepare, so errors and completion are ignored.
        player.setListener(new BasePlayer.PlayerCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void complete() {
            }
        });
        player.prepare();
        return player;
    }

    /** The clock moves by ms; then the frame loads begun meanwhile (Rx io on a test scheduler, then Glide) end. */
    static void run(TestScheduler io, long ms) throws InterruptedException {
        // idleFor moves the main clock by ms and runs what falls due. The loop then gives
        // background loads real time: 30 rounds of sleep 10 ms, flush io work queued on the test
        // scheduler, then drain its posted results, about 300 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            io.triggerActions();
            idle();
        }
    }

    @Test
    public void frameDelayChosenOnTheStripChangesTheLoopLength() throws Exception {
        enableGles2();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameListPlayer player = listPlayer(activity, pngs(tmp.getRoot(), 3, 40, 30), new GPUImageView(activity));
        // Before any edit, every frame runs for the default duration, so three frames give three
        // of it.
        assertEquals(3 * FrameListPlayer.FRAME_DURATION, player.getDuration());

        // the strip as the photo controller builds it: one cell per frame, confirm re-times the player
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        PicturePlayerAdapter adapter = new PicturePlayerAdapter(activity, player.getFrames());
        // Confirming the delay dialog calls resetTiming, so the start times and the loop length
        // are recomputed from the new delays.
        adapter.setOnPlayerActionListener(player::resetTiming);
        strip.setAdapter(adapter);
        // The strip must be on the window so it lays out its cells and getChildAt(1) exists after
        // idle.
        activity.setContentView(strip, new FrameLayout.LayoutParams(-1, -1));
        idle();
        // Tapping the second cell opens the delay dialog for frame 1.
        strip.getChildAt(1).performClick();
        idle();

        // 10 whole seconds on the seconds bar (its far right end), then confirm
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RangeSeekBar seconds = dialog.findViewById(R.id.seek_dialog_picture_player);
        // x = 10000 lies far past the bar's width, so the thumb stops at its maximum.
        drag(seconds, 10_000);
        dialog.findViewById(R.id.tv_dialog_picture_player_confirm).performClick();
        idle();

        assertEquals(10_000, player.getFrames().get(1).delay);
        // The other two frames keep 500 ms each; the old loop of 1.5 s is 3 × 500.
        assertEquals(500 + 10_000 + 500, player.getDuration());
        // Frame 1 now spans 500 to 10500, so 8000 falls inside it.
        assertEquals(1, player.findFrameIndex(8_000));
        assertEquals(10_500, player.getFrames().get(2).getStartTime());
        // playing on: the clock runs past the old 1.5 s loop end instead of wrapping there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000));
        long position = player.getCurrentPosition();
        // The bounds accept anything from 2.5 s to 3.5 s, not one exact position.
        assertEquals(true, position > 2_500 && position < 3_500);

        // a range set while the clock is past it: the range start is where playback resumes
        player.setRange(0, 1_000);
        // The clock is near 3000, past the range end of 1000, so clamping moves it to the range
        // start, 0.
        player.clampToRange();
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void listPlayerKeepsOneClockInItsRangeAndPassesAnUnreadableFrame() throws Exception {
        enableGles2();
        TestScheduler io = new TestScheduler();
        // Routes Schedulers.io() work to the test scheduler, so frame loads start only when
        // triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            List<Bitmap> drawn = new ArrayList<>();
            GPUImageView view = new GPUImageView(activity) {
                @Override
                public void setImage(Bitmap bitmap) {
                    // Records each bitmap instead of rendering it, so the test can count draws.
                    drawn.add(bitmap);
                }
            };
            activity.setContentView(view);
            ArrayList<String> paths = pngs(tmp.getRoot(), 4, 40, 30);
            // Only photoN.png files exist, so the third path now names a missing file.
            paths.set(2, paths.get(2) + ".gone");
            // prepared on a view already on the window; the range 0.5 s to 2 s, seek to its start
            FrameListPlayer player = listPlayer(activity, paths, view);
            player.setRange(500, 2000);
            player.seekTo(500);
            idle();
            assertEquals(500, player.getCurrentPosition());
            // Waits until the load started by the seek has drawn exactly one frame.
            EditorJobsTest.idleUntil(() -> {
                io.triggerActions();
                return drawn.size() == 1;
            });

            // play again while a frame loads: still one tick per 60 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            player.play();
            run(io, 0);
            for (int i = 0; i < 5; i++) {
                run(io, 60);
            }
            // 620 plus one 60 ms tick for each of the five steps gives 920.
            assertEquals(620 + 5 * 60, player.getCurrentPosition());

            // paused while a frame loads: the clock stops
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            player.pause();
            run(io, 0);
            run(io, 60);
            // 980 is 920 plus the 60 ms that ran before pause; the 60 ms after pause adds nothing.
            assertEquals(980, player.getCurrentPosition());

            // the missing third file is passed over
            player.seekTo(1000);
            run(io, 0);
            run(io, 60);
            assertEquals(1060, player.getCurrentPosition());

            // released while a frame loads: nothing more is drawn or ticked
            player.seekTo(600);
            idle();
            // Released with the seek's load still pending: the clock stays at 600 and the draw
            // count stays fixed.
            player.release();
            int count = drawn.size();
            run(io, 0);
            run(io, 60);
            assertEquals(600, player.getCurrentPosition());
            assertEquals(count, drawn.size());
        } finally {
            // Restores the default io scheduler even if an assertion failed, so later tests load
            // frames normally.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void outputSizeIsTheCropInSourcePixels() {
        CropSizeCalculator calculator = new CropSizeCalculator(400, 300);
        // No crop yields the full source size.
        assertEquals(new Size(400, 300), calculator.computeSize(null));
        // the left half of a 400x300 frame shown in a 200x150 box: width scale 2, height scale 1
        CropParamsBean leftHalf = new CropParamsBean(new RectF(0, 0, 100, 150), 200, 150, 2f, 1f);
        // Traced as the crop's share of the box times the source: 100/200 of 400 is 200 wide, and
        // 150/150 of 300 is 300 tall.
        assertEquals(new Size(200, 300), calculator.computeSize(leftHalf));
        CropParamsBean quarter = new CropParamsBean(new RectF(50, 0, 150, 75), 200, 150, 2f, 2f);
        // 100/200 of 400 gives 200, and 75/150 of 300 gives 150.
        assertEquals(new Size(200, 150), calculator.computeSize(quarter));
    }

    @Test
    public void draggingACellReordersTheFramesAndRenumbersThem() throws Exception {
        List<Frame> frames = new ArrayList<>();
        ArrayList<String> paths = pngs(tmp.getRoot(), 4, 30, 30);
        for (int i = 0; i < paths.size(); i++) {
            // Delays 100, 200, 300 and 400 at indices 0 to 3 let each frame be identified by its
            // delay after moves.
            frames.add(new Frame(Frame.TYPE_GIF, i, 100 * (i + 1), paths.get(i)));
        }
        // The grid activity reads its frames from this shared key and edits that same list.
        BaseApplication.putSharedData("frames", frames);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureListActivity.class)
                .putExtra("type", PictureListActivity.TYPE_GIF_FRAMES);
        PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class, intent).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_activity_picture_list);
        // Dropping the last cell onto the first gives the order 400, 100, 200, 300.
        dragCell(grid, 3, 0);

        List<Frame> edited = (List<Frame>) BaseApplication.getSharedData("frames");
        assertEquals(400, edited.get(0).delay);
        assertEquals(100, edited.get(1).delay);
        assertEquals(300, edited.get(3).delay);
        for (int i = 0; i < edited.size(); i++) {
            // After the move, indices are renumbered 0 to 3 to match the new positions.
            assertEquals(i, edited.get(i).index);
        }
        // deleting a cell removes that frame from the editor's list
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_picture_list_delete).performClick();
        // edited is the same list object the grid works on, so the removal shows without
        // re-reading it: position 1 held 100, leaving 400, 200, 300.
        assertEquals(3, edited.size());
        assertEquals(400, edited.get(0).delay);
        assertEquals(200, edited.get(1).delay);
        // tapping a cell opens the viewer on that picture
        idle();
        // The idle before this lets the adapter rebind positions after the delete.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item_picture_list).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer gets the tapped position in "pos" and the full path list in "path".
        assertEquals(2, viewer.getIntExtra("pos", -1));
        assertEquals(edited.get(2).path, ((List<String>) viewer.getSerializableExtra("path")).get(2));
        CommonPictureActivity pictures = Robolectric.buildActivity(CommonPictureActivity.class, viewer).setup().get();
        androidx.viewpager.widget.ViewPager pager = pictures.findViewById(R.id.vp_activity_common_picture);
        assertEquals(2, pager.getCurrentItem());
        // The pager opens on the tapped picture and shows the three frames that remain.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void aFrameModeOpenedWithoutSharedFramesTakesPickedImages() throws Exception {
        // With no shared frames, the photo-list mode starts empty and needs picked images.
        BaseApplication.putSharedData("frames", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureListActivity.class)
                .putExtra("type", PictureListActivity.TYPE_PHOTO_LIST);
        PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class, intent).setup().get();
        // The gallery helpers come from other test classes; freshGallery runs before the add tap
        // opens the picker.
        EditorJobs2Test.freshGallery();
        activity.findViewById(R.id.img_activity_picture_list_add).performClick();
        String photo = pngs(tmp.getRoot(), 1, 30, 30).get(0);
        EditorJobs2Test.answerGallery(activity, photo);
        RecyclerView grid = activity.findViewById(R.id.recycler_activity_picture_list);
        // Waits for the picked image to appear as the single cell.
        EditorJobsTest.idleUntil(() -> grid.getChildCount() == 1);
        activity.findViewById(R.id.tv_activity_picture_list_confirm).performClick();
        // Confirming returns the picked paths in the result intent under "path".
        assertEquals(1, shadowOf(activity).getResultIntent().getStringArrayListExtra("path").size());
    }

    @Test
    public void historyDeleteRemovesTheFileOnlyWhenAskedTo() throws Exception {
        // newFile creates empty files; afterwards the test only checks whether each still exists.
        File kept = tmp.newFile("kept.gif");
        File removed = tmp.newFile("removed.gif");
        new GifSaver().saveRecord(kept.getAbsolutePath(), 0);
        GifRecordActivity activity = Robolectric.buildActivity(GifRecordActivity.class).setup().get();
        // The single-delete choice drops the record but keeps its file.
        deleteAll(activity, R.id.tv_dialog_record_delete_single);
        assertTrue(new GifSaver().getRecords().isEmpty());
        assertTrue(kept.exists());

        new GifSaver().saveRecord(removed.getAbsolutePath(), 2);
        // A new activity is built so it loads the record saved just above.
        activity = Robolectric.buildActivity(GifRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_activty_gif_record);
        assertEquals(1, list.getAdapter().getItemCount());
        deleteAll(activity, R.id.tv_dialog_record_delete_together);
        assertTrue(new GifSaver().getRecords().isEmpty());
        // The list reference taken before the delete shows the adapter emptied in place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(removed.exists());
    }

    /** Manage, select all, delete, and the given choice in the delete dialog. */
    private static void deleteAll(GifRecordActivity activity, int choice) {
        // Idles first so the activity's views are ready, and again after the delete tap so the
        // dialog is showing before getLatestDialog reads it.
        idle();
        activity.findViewById(R.id.tv_activity_gif_record_manage).performClick();
        activity.findViewById(R.id.img_activity_gif_record_choose).performClick();
        activity.findViewById(R.id.img_activity_gif_record_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }
}
