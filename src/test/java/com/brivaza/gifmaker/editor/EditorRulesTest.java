package com.brivaza.gifmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.player.BasePlayer;
import app.player.FrameListPlayer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Rules the editor screens rest on (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** PNG files of the given size, each a different colour. */
    static ArrayList<String> pngs(File dir, int count, int width, int height) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor(i / (float) count, 1f, 1f));
            g.fillRect(0, 0, width, height);
            g.dispose();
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
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on a slider from its left end to x. */
    static void drag(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void frameDelayChosenOnTheStripChangesTheLoopLength() throws Exception {
        enableGles2();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameListPlayer player = new FrameListPlayer(activity, pngs(tmp.getRoot(), 3, 40, 30), new GPUImageView(activity));
        player.setListener(new BasePlayer.PlayerCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void complete() {
            }
        });
        player.prepare();
        assertEquals(3 * FrameListPlayer.FRAME_DURATION, player.getDuration());

        // the strip as the photo controller builds it: one cell per frame, confirm re-times the player
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        PicturePlayerAdapter adapter = new PicturePlayerAdapter(activity, player.getFrames());
        adapter.setOnPlayerActionListener(player::resetTiming);
        strip.setAdapter(adapter);
        activity.setContentView(strip, new FrameLayout.LayoutParams(-1, -1));
        idle();
        strip.getChildAt(1).performClick();
        idle();

        // 10 whole seconds on the seconds bar (its far right end), then confirm
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RangeSeekBar seconds = dialog.findViewById(R.id.seek_dialog_picture_player);
        drag(seconds, 10_000);
        dialog.findViewById(R.id.tv_dialog_picture_player_confirm).performClick();
        idle();

        assertEquals(10_000, player.getFrames().get(1).delay);
        assertEquals(500 + 10_000 + 500, player.getDuration());
        assertEquals(1, player.findFrameIndex(8_000));
        assertEquals(10_500, player.getFrames().get(2).getStartTime());
        // playing on: the clock runs past the old 1.5 s loop end instead of wrapping there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000));
        long position = player.getCurrentPosition();
        assertEquals(true, position > 2_500 && position < 3_500);

        // a range set while the clock is past it: the range start is where playback resumes
        player.setRange(0, 1_000);
        player.clampToRange();
        assertEquals(0, player.getCurrentPosition());
    }
}
