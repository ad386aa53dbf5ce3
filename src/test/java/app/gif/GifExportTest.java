/*
 * Runs whole exports under Robolectric with native graphics. A frame provider
 * (StickerFrameProvider, GifExportTask or GifFrameProvider) sends frames through the config's
 * filter chain into a GifEncoderSink. read then decodes the written file into a Gif record of
 * size, delays, loop count, centre and corner colours and colours per frame. export wires
 * provider, edit state and sink the same way for each case and blocks on the sink's completion
 * latch. Inputs are solid-colour PNG frames or a GIF written with ImageIO, so each output frame's
 * colour names its source, and one test drives GifProvider directly to check that a new run
 * abandons the former one.
 */
package app.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.utils.FilterHelper;
import com.brivaza.gifmaker.utils.StickerRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import app.cache.CacheEntry;
import app.export.filter.CenterCropFilter;
import app.export.filter.FilterChain;
import app.export.filter.FitFilter;
import app.export.filter.GpuFilter;
import app.export.filter.OverlayFilter;
import app.export.task.AbstractFrameProvider;
import app.export.task.GifEncoderSink;
import app.export.task.GifExportTask;
import app.export.task.GifFrameProvider;
import app.export.task.StickerFrameProvider;
import app.gif.edit.GifConfig;
import app.gif.edit.GifEditState;
import app.gif.frame.Frame;

/**
 * Frames go provider -> filter chain -> GifEncoderSink -> GifProvider -> GifSaveTask as
 * GifProcessActivity joins them; the written file is read back with the JDK's own GIF reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifExportTest {
    /**
     * Size of every input frame and of the first test's output.
     */
    private static final int W = 40, H = 30;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gifEditWithTimedStickerCutsFramesAtStickerEdges() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 is GL ES 2.0; the
        // next line makes the shadow ActivityManager report it.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        StickerView stickerView = new StickerView(context);
        // Laid out at the frame size, the same W x H the StickerRenderer below draws at.
        stickerView.layout(0, 0, W, H);
        // A 10 x 10 magenta sticker: the centre colours show magenta while it is visible, and the
        // corner at (1, 1) never does.
        stickerView.addBitmapSticker(solid(10, 10, Color.MAGENTA));
        Sticker sticker = stickerView.getBank().get(0);
        // as the sticker time dialog sets it
        sticker.setStartTime(50);
        sticker.setEndTime(250);
        sticker.setTimeLimited(true);
        // the chain the settings screen builds, then the centre crop GifProcessActivity adds
        FilterChain chain = new FilterChain();
        chain.addFilter(new OverlayFilter(new StickerRenderer(W, H, stickerView.getBank())));
        chain.addFilter(new GpuFilter(new FilterBean("怀旧", new FilterHelper().createFilter(context, FilterHelper.FilterType.SEPIA), FilterHelper.FilterType.SEPIA)));
        chain.addFilter(new CenterCropFilter());
        // Red 0-100 ms, green 100-300, blue 300-600.
        List<Frame> frames = frameFiles(false, new int[]{100, 200, 300}, Color.RED, Color.GREEN, Color.BLUE);

        // Three plays and a 256-colour palette.
        File out = export(new StickerFrameProvider(config(chain), frames), stickerView, options(false, 3, null, 256));

        Gif gif = read(out);
        // cut at 0, 50 (sticker in), 100, 250 (sticker out), 300, 600
        assertArrayEquals(new int[]{5, 5, 15, 5, 30}, gif.delays);
        assertEquals(2, gif.loops);   // 3 plays: the first and 2 repeats
        assertEquals(W, gif.width);
        assertEquals(H, gif.height);
        // The two frames between 50 and 250 ms carry the sticker; the frames outside that span
        // keep their source colour at the centre.
        assertEquals(Arrays.asList(Color.RED, Color.MAGENTA, Color.MAGENTA, Color.GREEN, Color.BLUE), gif.centres);
        assertEquals(Arrays.asList(Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE), gif.corners);
    }

    @Test
    public void reversedPhotoExportWithEightColoursAtChosenSize() throws Exception {
        // Shaded frames, so the 8-colour palette is really used.
        List<Frame> frames = frameFiles(true, new int[]{100, 200, 300}, Color.RED, Color.GREEN, Color.BLUE);
        FilterChain chain = new FilterChain();
        chain.addFilter(new FitFilter(new Size(20, 16)));
        chain.addFilter(new CenterCropFilter());
        StickerView noStickers = new StickerView(context);

        // colour level 0 of the settings screen: QualityTable {2, 8}; loop "forever" is 0
        int[] level = QualityTable.getQualityParams(0);
        // level[1], 8, is the colour count and level[0], 2, the quality.
        GifOptions options = options(true, 0, new Size(20, 16), level[1]);
        options.quality = level[0];
        Gif gif = read(export(new GifExportTask(config(chain), frames), noStickers, options));

        // Reversed: blue comes first and keeps its 300 ms, so delays travel with their frames.
        assertArrayEquals(new int[]{30, 20, 10}, gif.delays);
        // The shading and the 8-colour palette leave the centre only near its primary, so dominant
        // reduces it first.
        assertEquals(Arrays.asList(Color.BLUE, Color.GREEN, Color.RED), dominant(gif.centres));
        assertEquals(0, gif.loops);
        assertEquals(20, gif.width);
        assertEquals(16, gif.height);
        // Every frame uses the whole palette, since each shaded source frame has far more than 8
        // colours.
        for (int colours : gif.colourCounts) {
            assertTrue("colours " + colours, colours == 8);
        }
    }

    @Test
    public void compressKeepsOnlyChosenFramesWithTheirTiming() throws Exception {
        File source = new File(context.getCacheDir(), "source.gif");
        // Four 40 x 30 frames with delays of 10 to 40 hundredths.
        writeGif(source, new int[]{10, 20, 30, 40}, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        GifConfig config = new GifConfig();
        config.size = new Size(20, 15);
        // Keeps source frames 1 and 3, green and yellow, and scales them to 20 x 15.
        GifFrameProvider provider = new GifFrameProvider(config, source.getAbsolutePath(), Arrays.asList(1, 3));

        // No StickerView; export hands null to the edit state.
        Gif gif = read(export(provider, null, options(false, 0, new Size(20, 15), 256)));

        assertArrayEquals(new int[]{20, 40}, gif.delays);
        assertEquals(Arrays.asList(Color.GREEN, Color.YELLOW), gif.centres);
        assertEquals(20, gif.width);
        assertEquals(15, gif.height);
    }

    @Test
    public void compressOfUnreadableFileReportsError() throws Exception {
        File notGif = new File(context.getCacheDir(), "broken.gif");
        // An empty file, which does not decode as a GIF.
        new FileOutputStream(notGif).close();
        GifFrameProvider provider = new GifFrameProvider(new GifConfig(), notGif.getAbsolutePath(), Arrays.asList(0));
        final boolean[] error = {false};
        provider.setErrorListener(() -> error[0] = true);
        provider.start();
        // The flag is checked right after start with no wait, so the error must be reported before
        // start returns.
        assertTrue(error[0]);
    }

    @Test
    public void newRunGivesUpTheFormerOneAndWritesItsOwnFramesWhole() throws Exception {
        // Three threads; the options ask for 256 colours, no resize and no reversal.
        GifProvider provider = new GifProvider(Executors.newFixedThreadPool(3), options(false, 0, null, 256));
        final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
        GifListener listener = new GifListener() {
            @Override
            public void onProgress(int index, int total) {
            }

            @Override
            public void onFinish(boolean success) {
                results.add(success);
            }
        };
        // The first run gets one black frame and is never finished.
        provider.startEncoding(new File(context.getCacheDir(), "given-up.gif").getPath(), listener);
        provider.enqueue(new CacheEntry.BitmapCacheEntry(solid(W, H, Color.BLACK), 0, 0, 10));
        Thread.sleep(300);   // its frame written, its save task waits for more
        File out = new File(context.getCacheDir(), "new-run.gif");
        // A second start, to another file with the same listener, before the first run ends.
        provider.startEncoding(out.getPath(), listener);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int i = 0; i < colors.length; i++) {
            // Frame i starts at i x 100000 with a delay of 10.
            provider.enqueue(new CacheEntry.BitmapCacheEntry(solid(W, H, colors[i]), i, i * 100000L, 10));
        }
        provider.finish();
        // Waits up to 5 s for an onFinish, then 300 ms more, so a late second one, such as one
        // from the given-up run, would also be counted.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(Collections.singletonList(true), results);
        Gif gif = read(out);
        // No black frame: the new file holds only the second run's six frames, whole and in order.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA), gif.centres);
    }

    // ---- as GifProcessActivity.buildParams / generateFromParams set them ----

    private static GifOptions options(boolean reverse, int loops, Size size, int pixels) {
        // reverse becomes deferred and pixels the palette size; loops 0 stands for forever, as the
        // settings screen maps it.
        GifOptions params = new GifOptions();
        params.deferred = reverse;
        params.size = size;
        params.colorCount = pixels;
        params.loopCount = loops;
        return params;
    }

    private static GifConfig config(FilterChain chain) {
        GifConfig config = new GifConfig();
        config.speed = 1f;
        config.filterChain = chain;
        return config;
    }

    private File export(AbstractFrameProvider provider, StickerView stickerView, GifOptions options) throws Exception {
        // nanoTime gives each export its own file under the app's external files directory.
        File out = new File(context.getExternalFilesDir(null), "brivaza/" + System.nanoTime() + ".gif");
        // prepare comes first; the edit state, carrying the StickerView or null, and the sink are
        // set before start.
        provider.prepare();
        GifEditState state = new GifEditState();
        state.setStickerView(stickerView);
        provider.setEditState(state);
        CountDownLatch done = new CountDownLatch(1);
        GifEncoderSink sink = new GifEncoderSink(options, out.getAbsolutePath());
        sink.setListener(new GifEncoderSink.EncodeListener() {
            @Override
            public void onProgress(int frameIndex) {
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        provider.setSink(sink);
        provider.start();
        // Up to 60 s; fails unless the sink's onComplete fired.
        assertTrue("encoding finished", done.await(60, TimeUnit.SECONDS));
        return out;
    }

    // ---- test data ----

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** One PNG per colour, laid end to end in time; shaded ones have hundreds of colours around the main one. */
    private List<Frame> frameFiles(boolean shaded, int[] delays, int... colors) throws Exception {
        List<Frame> frames = new ArrayList<>();
        long start = 0;
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = solid(W, H, colors[i]);
            // The shaded test sits in the loop condition, so plain frames skip the loop. Each
            // channel is raised to x * 3, y * 3 or (x + y) * 2 where that is larger. The red
            // frame's pixel (39, 29) becomes rgb(255, 87, 136) and its centre (20, 15) becomes
            // rgb(255, 45, 70), still mostly red.
            for (int p = 0; shaded && p < W * H; p++) {
                int x = p % W, y = p / W;
                bitmap.setPixel(x, y, Color.rgb(Math.max(Color.red(colors[i]), x * 3), Math.max(Color.green(colors[i]), y * 3),
                        Math.max(Color.blue(colors[i]), (x + y) * 2)));
            }
            File file = new File(context.getCacheDir(), "frame" + i + ".png");
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            // A Frame of type TYPE_GIF with its index, its delay in ms and the PNG's path.
            Frame frame = new Frame(Frame.TYPE_GIF, i, delays[i], file.getAbsolutePath());
            // Times are cumulative: with delays 100, 200 and 300 the frames span 0-100, 100-300
            // and 300-600 ms.
            frame.setStartTime(start);
            start += delays[i];
            frame.setEndTime(start);
            frames.add(frame);
        }
        return frames;
    }

    private static void writeGif(File file, int[] delays, int... colors) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(os);
            // null: the writer's default stream metadata.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < colors.length; i++) {
                BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
                for (int p = 0; p < W * H; p++) image.setRGB(p % W, p / W, colors[i]);
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
                // A graphic control extension per frame carries its delay in hundredths and marks
                // no colour transparent.
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", String.valueOf(delays[i]));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
    }

    // ---- reading the result with javax.imageio ----

    private static class Gif {
        /**
         * loops stays -1 when no application extension is found.
         */
        int width, height, loops = -1;
        int[] delays;
        List<Integer> centres = new ArrayList<>(), corners = new ArrayList<>(), colourCounts = new ArrayList<>();
    }

    private static Gif read(File file) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(file));
        Gif gif = new Gif();
        // true lets the reader scan the whole file for the frame count.
        int count = reader.getNumImages(true);
        gif.delays = new int[count];
        for (int i = 0; i < count; i++) {
            BufferedImage image = reader.read(i);
            // Overwritten for each frame, so the last frame's size is kept.
            gif.width = image.getWidth();
            gif.height = image.getHeight();
            gif.centres.add(image.getRGB(gif.width / 2, gif.height / 2));
            gif.corners.add(image.getRGB(1, 1));
            Set<Integer> colours = new HashSet<>();
            // Counts the distinct colours of the frame, pixel by pixel.
            for (int p = 0; p < gif.width * gif.height; p++) colours.add(image.getRGB(p % gif.width, p / gif.width));
            gif.colourCounts.add(colours.size());
            Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("GraphicControlExtension")) {
                    gif.delays[i] = Integer.parseInt(((IIOMetadataNode) n).getAttribute("delayTime"));
                } else if (n.getNodeName().equals("ApplicationExtensions")) {
                    byte[] data = (byte[]) ((IIOMetadataNode) n.getFirstChild()).getUserObject();
                    // The first application extension's data holds the loop count as a
                    // little-endian 16-bit number in bytes 1 and 2: bytes 2 and 0 give 2.
                    gif.loops = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
                }
            }
        }
        return gif;
    }

    /** Each colour reduced to its strongest primary, as quantisation may shift it slightly. */
    private static List<Integer> dominant(List<Integer> colours) {
        List<Integer> result = new ArrayList<>();
        for (int c : colours) {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // rgb(255, 45, 70) maps to RED; when green and blue tie, BLUE wins.
            result.add(r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE);
        }
        return result;
    }
}
