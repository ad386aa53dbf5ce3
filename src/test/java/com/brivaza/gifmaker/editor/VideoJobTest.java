package com.brivaza.gifmaker.editor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivaza.gifmaker.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.export.task.VideoEngineTest;

/**
 * J3 from the editor's entry as HomeFragment starts it (type 0, path of the picked video) through
 * the settings and process screens to the GIF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobTest {

    @Test
    public void videoClipBecomesGif() throws Exception {
        EditorRulesTest.enableGles2();
        String path = VideoEngineTest.makeVideo("j3", 3000, 0, 25);
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", 0).putExtra("path", path);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        EditorRulesTest.idle();
        File gif = EditorJobsTest.saveWithDefaults(main);
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // The whole 3 s video is the clip; the settings screen's 8 fps gives 24 frames at the video's size.
            assertEquals(24, reader.getNumImages(true));
            assertEquals(32, reader.getWidth(0));
            assertEquals(24, reader.getHeight(0));
        }
    }
}
