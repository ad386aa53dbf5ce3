/*
 * Feeds fake videos from Robolectric's media shadows to the project's video engine and checks four
 * things: thumbnail counts and order in VideoFrameSource, exports by VideoEncodeTask into
 * GifEncoderSink or a bare FrameSink, error reporting, and the ClipContainer handles. makeVideo
 * registers one path with the extractor shadow, for the track format, and with the retriever
 * shadow, for metadata and frames. It colours every frame by its number, which frameNumber and the
 * export's decoder read back. Background work is awaited by polling, by a latch or by idling the
 * main looper.
 */
package app.export.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import app.cache.CacheEntry;
import app.export.filter.FilterChain;
import app.export.filter.FitFilter;
import app.gif.GifOptions;
import app.gif.edit.GifConfig;
import app.gif.frame.Frame;
import app.gif.frame.FrameListener;
import app.gif.frame.VideoFrameSource;

import com.brivaza.gifmaker.views.ClipContainer;

/**
 * A video made in Robolectric's media shadows (track format, metadata, a frame every 100 ms
 * whose colour tells its number) read by the project's video engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEngineTest {

    /**
     * 32 x 24 is landscape, so a frame turned by 90 degrees comes out as a 24 x 32 bitmap, which
     * rotatedVideoKeepsItsFramesUpright checks.
     */
    private static final int W = 32, H = 24;

    /** Registers a W x H video of durationMs with a frame every 100 ms; frame n has red n % 256, green n / 256. */
    static String makeVideo(String name, long durationMs) {
        return makeVideo(name, durationMs, 0);
    }

    /** Rotated by 90 or 270 degrees, the frames come upright (H x W), as the platform's retriever gives them. */
    static String makeVideo(String name, long durationMs, int rotation) {
        return makeVideo(name, durationMs, rotation, 100);
    }

    /** With a frame every stepMs (frame n at n * stepMs). */
    public static String makeVideo(String name, long durationMs, int rotation, long stepMs) {
        // The path only keys the shadows' data; no file is created.
        String path = "/sdcard/" + name + ".mp4";
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", W, H);
        // MediaFormat durations are in microseconds, hence the factor 1000; the retriever's
        // duration below stays in milliseconds.
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        format.setInteger("rotation-degrees", rotation);
        // Registers one track with an empty sample array, so the track carries only its format.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(W));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(H));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        // For 3000 ms at the 100 ms step this adds frames at 0, 100, ..., 2900 ms, numbered 0 to
        // 29; durationMs itself gets no frame.
        for (long t = 0; t < durationMs; t += stepMs) {
            Bitmap frame = rotation % 180 == 0 ? Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(H, W, Bitmap.Config.ARGB_8888);
            // Frame 300, for example, is red 44 and green 1, since 300 = 44 + 256 x 1; blue stays
            // 0.
            frame.eraseColor(Color.rgb((int) (t / stepMs) % 256, (int) (t / stepMs) / 256, 0));
            // The retriever's frame times are in microseconds.
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
        }
        return path;
    }

    static int frameNumber(Bitmap bitmap) {
        // Reads the centre pixel and reverses makeVideo's colour code: red 44 and green 1 give
        // 300. The frames are solid, so scaling or cropping keeps the number.
        int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(color) + 256 * Color.green(color);
    }

    static void waitFor(List<?> list, int size) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 s. It then sleeps 100 ms more, so
        // frames arriving beyond size are also in the list when the caller checks its exact size.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    @Test
    public void thumbnailsAreTenUpTo30sThenOnePer3s() throws Exception {
        // Counts asserted here and below: 10 thumbnails for 20 s and 30 s, 11 for 31 s, 15 for 45
        // s.
        assertEquals(10, new VideoFrameSource(makeVideo("v30", 30000), RuntimeEnvironment.getApplication()).getFrameCount());
        assertEquals(11, new VideoFrameSource(makeVideo("v31", 31000), RuntimeEnvironment.getApplication()).getFrameCount());
        for (long duration : new long[]{20000, 45000}) {
            VideoFrameSource source = new VideoFrameSource(makeVideo("v" + duration, duration), RuntimeEnvironment.getApplication());
            // Synchronized because the listener adds to it while waitFor reads its size.
            final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
            source.loadFrames(new FrameListener() {
                @Override
                public void onFrameLoaded(Frame frame) {
                    frames.add(frame);
                }
            });
            int count = source.getFrameCount();
            waitFor(frames, count);
            assertEquals(duration > 30000 ? 15 : 10, count);
            assertEquals(count, frames.size());
            // Spread evenly over the video, in order: thumbnail i shows the frame at i * duration / count.
            for (int i = 0; i < count; i++) {
                assertEquals(i, frames.get(i).index);
                // With 45 s and 15 thumbnails, thumbnail 4 sits at 4 x 45000 / 15 = 12000 ms, the
                // retriever's frame 120.
                assertEquals(i * duration / count / 100, frameNumber(frames.get(i).bitmap));
            }
        }
    }

    /** Exports the clip 500..2500 ms at 10 fps to a 16 x 12 GIF as GifProcessActivity does; returns its frame numbers. */
    private List<Integer> export(String path, float speed, boolean reversed) throws Exception {
        GifConfig config = new GifConfig();
        config.startTime = 500;
        config.endTime = 2500;
        config.frameRate = 10;
        config.speed = speed;
        config.reversed = reversed;
        config.filterChain = new FilterChain();
        // Halves the 32 x 24 source to the 16 x 12 asserted on the written file.
        config.filterChain.addFilter(new FitFilter(new Size(16, 12)));
        VideoEncodeTask task = new VideoEncodeTask(path, config);
        // prepare runs before the sink is set and start is called, the order every export here
        // uses.
        task.prepare();
        GifOptions options = new GifOptions();
        // deferred follows reversed, the same pairing the options helper of the GIF export tests
        // uses.
        options.deferred = reversed;
        options.size = new Size(16, 12);
        // 100 ms per frame matches the 10 fps of the config.
        options.frameDelay = 100;
        File out = File.createTempFile("video", ".gif");
        GifEncoderSink sink = new GifEncoderSink(options, out.getPath());
        final CountDownLatch done = new CountDownLatch(1);
        sink.setListener(new GifEncoderSink.EncodeListener() {
            @Override
            public void onProgress(int frameIndex) {
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        task.setSink(sink);
        task.start();
        // Fails unless onComplete has released the latch within 20 s.
        assertEquals(true, done.await(20, TimeUnit.SECONDS));

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            reader.setInput(in);
            // In the JDK's GIF stream metadata the first child is Version and the next is
            // LogicalScreenDescriptor, which holds the canvas size.
            IIOMetadataNode screen = (IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0")
                    .getFirstChild().getNextSibling();
            assertEquals("16", screen.getAttribute("logicalScreenWidth"));
            assertEquals("12", screen.getAttribute("logicalScreenHeight"));
            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < reader.getNumImages(true); i++) {
                // (8, 6) is the centre of the 16 x 12 frame; the next line decodes the number from
                // red and green as frameNumber does.
                int rgb = reader.read(i).getRGB(8, 6);
                numbers.add(((rgb >> 16) & 0xff) + 256 * ((rgb >> 8) & 0xff));
            }
            return numbers;
        }
    }

    @Test
    public void clipBecomesGifOfItsFramesAtTheFrameRate() throws Exception {
        // 3 s of video: frames 0 to 29, one per 100 ms.
        String path = makeVideo("clip", 3000);
        // (2500 - 500) ms x 10 fps = 20 frames: the video's frames 5..24, in order.
        List<Integer> frames = export(path, 1f, false);
        assertEquals(20, frames.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(5 + i, (int) frames.get(i));
        }
        // At speed 2 a frame is taken every 200 ms of video: 10 frames, reversed last to first.
        frames = export(path, 2f, true);
        assertEquals(10, frames.size());
        for (int i = 0; i < 10; i++) {
            // The first GIF frame is frame 23, at 2300 ms, and the tenth is 23 - 18 = 5, at the
            // clip's 500 ms start.
            assertEquals(23 - 2 * i, (int) frames.get(i));
        }
    }

    @Test
    public void rotatedVideoKeepsItsFramesUpright() throws Exception {
        GifConfig config = new GifConfig();
        config.endTime = 1000;
        config.filterChain = new FilterChain();
        VideoEncodeTask task = new VideoEncodeTask(makeVideo("rotated", 1000, 90), config);
        task.prepare();
        final List<CacheEntry> entries = Collections.synchronizedList(new ArrayList<CacheEntry>());
        // A bare sink that keeps each CacheEntry, so the test sees the frame bitmaps without any
        // GIF encoding.
        task.setSink(new FrameSink() {
            @Override
            public void addFrame(CacheEntry frame) {
                entries.add(frame);
            }

            @Override
            public void finish() {
            }
        });
        task.start();
        waitFor(entries, 10);
        assertEquals(10, entries.size());
        // Upright after a 90 degree turn: 24 wide and 32 high, the reverse of the track's 32 x 24.
        assertEquals(H, entries.get(0).getBitmap().getWidth());
        assertEquals(W, entries.get(0).getBitmap().getHeight());
    }

    @Test
    public void unreadableClipReachesTheErrorListener() throws Exception {
        String path = makeVideo("unreadable", 1000);
        // The track and frames stay registered, but the shadow retriever now throws for this
        // source.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
        GifConfig config = new GifConfig();
        config.endTime = 1000;
        config.filterChain = new FilterChain();
        VideoEncodeTask task = new VideoEncodeTask(path, config);
        task.prepare();
        // A one-element array so the lambda can set the flag.
        final boolean[] error = {false};
        task.setErrorListener(() -> error[0] = true);
        task.start();
        // Polls for at most 100 rounds of 50 ms, about 5 s.
        for (int i = 0; i < 100 && !error[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();   // heard on the main thread, where it shows a toast
        }
        assertEquals(true, error[0]);
    }

    @Test
    public void clipBarKeepsTheClipWithinTheLimit() {
        ClipContainer bar = new ClipContainer(RuntimeEnvironment.getApplication());
        // 320 x 56 gives the geometry the comment below relies on; every touch is at y 28,
        // mid-height.
        bar.layout(0, 0, 320, 56);
        final List<String> calls = new ArrayList<>();
        bar.setCallback(new ClipContainer.ClipListener() {
            @Override
            public void onClipSeek(long timeMs, boolean releaseSeek) {
                calls.add("seek " + timeMs + " " + releaseSeek);
            }

            @Override
            public void onClipRangeChanged(int direction, long start, long end, boolean releaseSeek) {
                calls.add(direction + " " + start + "-" + end + " " + releaseSeek);
            }
        });
        bar.initDuration(40000, 14);
        // The strip runs from x 12 to 308 (12 px handles) over 40 s; the clip starts as 0-15000 ms.
        touch(bar, MotionEvent.ACTION_DOWN, 123);   // end handle, at 15 s
        touch(bar, MotionEvent.ACTION_MOVE, 300);   // no further than 15 s after the start
        touch(bar, MotionEvent.ACTION_DOWN, 12);    // start handle
        touch(bar, MotionEvent.ACTION_UP, 86);      // to 10 s
        touch(bar, MotionEvent.ACTION_DOWN, 123);   // end handle
        touch(bar, MotionEvent.ACTION_UP, 300);     // now up to 25 s
        touch(bar, MotionEvent.ACTION_DOWN, 300);   // past the clip: seeks to its end
        // At 296 px for 40 s, one second is 7.4 px: 15 s lies at 12 + 111 = 123, 10 s at 86 and 25
        // s at 197. Direction 1 is the end handle and 0 the start handle. Only the UP events
        // report releaseSeek true. The touch at 300, right of the clip's end at 197, becomes a
        // seek to 25000.
        assertEquals(Arrays.asList("1 0-15000 false", "1 0-15000 false", "0 0-15000 false", "0 10000-15000 true",
                "1 10000-15000 false", "1 10000-25000 true", "seek 25000 false"), calls);
    }

    private static void touch(ClipContainer bar, int action, float x) {
        // obtain takes down time, event time, action, x, y and meta state; both times are 0.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 28, 0));
    }
}
