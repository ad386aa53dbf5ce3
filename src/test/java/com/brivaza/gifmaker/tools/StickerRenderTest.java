/*
 * Draws a StickerView into an offscreen bitmap at a chosen playback time and judges the result by
 * scanning pixels. ink returns the bounding box of the pixels a predicate accepts. drawn, count
 * and the sizes of ink boxes are what the assertions compare. newView lays each view out at the
 * fixed 400x300 size and turns preview mode on before any sticker is added. render sets the
 * playback position before every draw. Native graphics mode is what makes text, strokes and blur
 * produce real pixels to count.
 */
package com.brivaza.gifmaker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.views.TextPreviewView;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

/** What StickerView draws in preview (by playback time) for bitmap, GIF and text stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRenderTest {
    /**
     * These two sizes fix both the view's layout and every render target, so each pixel scan
     * covers exactly the drawn area.
     */
    private static final int W = 400, H = 300;

    private static StickerView newView() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        // 1 << 30 is MeasureSpec.EXACTLY, so the view measures to exactly 400x300 whatever its
        // content.
        view.measure(W | 1 << 30, H | 1 << 30);
        view.layout(0, 0, W, H);
        view.setPreviewMode(true);
        return view;
    }

    private static Bitmap render(StickerView view, long time) {
        // The position is set before drawing so the time-range check sees the requested time
        // rather than the previous one.
        view.setCurrentPosition(time);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with nonzero alpha was put
        // there by this draw.
        Bitmap out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /** Ink bounds of the pixels matching the test, within rows [top, bottom). */
    private static Rect ink(Bitmap b, int top, int bottom, IntPredicate test) {
        // The box starts inverted (left W, top H, right -1, bottom -1), so it reports isEmpty()
        // when nothing matches; Rect.union(x, y) then widens it point by point.
        Rect r = new Rect(W, H, -1, -1);
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < W; x++) {
                if (test.test(b.getPixel(x, y))) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    private static Rect ink(Bitmap b, IntPredicate test) {
        return ink(b, 0, H, test);
    }

    /**
     * Any pixel that is not fully transparent counts, because render always starts from a
     * transparent bitmap.
     */
    private static boolean drawn(Bitmap b) {
        return !ink(b, c -> Color.alpha(c) > 0).isEmpty();
    }

    /**
     * The test below shows the range is half-open: the sticker appears at start and is gone at
     * end.
     */
    private static void limit(Sticker sticker, long start, long end) {
        sticker.setStartTime(start);
        sticker.setEndTime(end);
        sticker.setTimeLimited(true);
    }

    @Test
    public void timeRangeDecidesWhenEachStickerIsDrawn() throws Exception {
        // A solid 40x40 red bitmap, so any opaque pixel in the render comes from the sticker.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 30x20 all-green GIF is written with ImageIO into the app cache, because addGifSticker
        // takes a file path.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.gif");
        java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 30; x++) for (int y = 0; y < 20; y++) frame.setRGB(x, y, 0x00FF00);
        ImageIO.write(frame, "gif", gif);
        TextStyle style = new TextStyle();
        style.setText("Hi");

        // One view per sticker type, so index 0 of each bank is the sticker under test.
        StickerView[] views = {newView(), newView(), newView()};
        views[0].addBitmapSticker(red);
        views[1].addGifSticker(gif.getPath());
        views[2].addTextSticker(style);
        for (StickerView view : views) {
            Sticker s = view.getBank().get(0);
            // no own range yet: drawn at any time
            assertTrue(drawn(render(view, 5000)));
            limit(s, 1000, 2000);
            // With the range 1000..2000, 999 and 2000 both fall outside and 1000 and 1999 fall
            // inside, which pins both ends of the half-open range.
            assertTrue(!drawn(render(view, 999)));
            assertTrue(drawn(render(view, 1000)));
            assertTrue(drawn(render(view, 1999)));
            assertTrue(!drawn(render(view, 2000)));
        }
    }

    /**
     * No time range is set, so time 0 is as good as any.
     */
    private static Bitmap renderText(TextStyle style) {
        StickerView view = newView();
        view.addTextSticker(style);
        return render(view, 0);
    }

    private static TextStyle style(String text) {
        TextStyle style = new TextStyle();
        style.setText(text);
        // Stroke off and a pure blue fill, so fill pixels can be told apart from stroke pixels by
        // colour alone.
        style.setStrokeEnabled(false);
        style.setColor(Color.BLUE);
        return style;
    }

    @Test
    public void textStyleReachesTheRenderedText() {
        TextStyle plain = style("Ab");
        Bitmap fill = renderText(plain);
        assertTrue(!ink(fill, c -> c == Color.BLUE).isEmpty());
        // Blue and its anti-aliased edges carry no red, so any strongly red opaque pixel would
        // mean a disabled stroke was drawn anyway.
        assertTrue(ink(fill, c -> Color.red(c) > 200 && Color.alpha(c) > 200).isEmpty());

        TextStyle stroked = style("Ab");
        stroked.setStrokeEnabled(true);
        stroked.setStrokeColor(Color.RED);
        stroked.setStrokeWidth(12);
        Rect redInk = ink(renderText(stroked), c -> c == Color.RED);
        Rect blueInk = ink(fill, c -> Color.alpha(c) > 0);
        // A 12 px stroke extends about 6 px on each side of the glyphs, so the red box should be
        // roughly 12 px wider than the fill alone; more than 8 allows for rounding.
        assertTrue(redInk.width() > blueInk.width() + 8);

        TextStyle faded = style("Ab");
        faded.setTransparency(155);
        // With transparency 155, no pixel may be more than 110 opaque.
        Rect opaque = ink(renderText(faded), c -> Color.alpha(c) > 110);
        assertTrue(opaque.isEmpty());

        TextStyle shadow = style("Ab");
        shadow.setBlurRadius(10);
        Rect halo = ink(renderText(shadow), c -> Color.alpha(c) > 0);
        // A blur radius of 10 spreads a halo past the glyphs in both directions, so the box must
        // grow by more than 8 px in width and in height.
        assertTrue(halo.width() > blueInk.width() + 8 && halo.height() > blueInk.height() + 8);

        // the text panel's preview takes the same style before it has drawn
        TextPreviewView preview = new TextPreviewView(RuntimeEnvironment.getApplication());
        preview.setTextStickerOptionBean(shadow);
        preview.applyOptions();
        assertTrue(preview.getPaint().getMaskFilter() != null);

        TextStyle bold = style("Ab");
        bold.setBold(true);
        // Bold glyphs cover more area, so the count of mostly opaque pixels must exceed the plain
        // count by more than 10%.
        assertTrue(count(renderText(bold)) > count(fill) * 1.1);

        FontHolder mono = new FontHolder();
        // A monospaced font from the test assets gives each narrow "i" a full cell. Six of them
        // must then be over 1.5 times as wide as in the default font.
        mono.typeface = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "fonts/DejaVuSansMono.ttf");
        TextStyle narrow = style("iiiiii");
        TextStyle wide = style("iiiiii");
        wide.setFont(mono);
        assertTrue(ink(renderText(wide), c -> Color.alpha(c) > 0).width()
                > ink(renderText(narrow), c -> Color.alpha(c) > 0).width() * 1.5);
    }

    private static Rect ink(StickerView view) {
        // Only pixels more than half opaque count, so faint anti-aliased edges don't shift the
        // measured size.
        return ink(render(view, 0), c -> Color.alpha(c) > 128);
    }

    @Test
    public void scaleAndRotationSetOrDraggedReachTheDrawing() throws Exception {
        StickerView view = newView();
        view.addTextSticker(style("HHHH"));
        Sticker text = view.getBank().get(0);
        Rect plain = ink(view);
        // the rotate handle dragged from the corner almost onto the centre: the smallest size
        RectF b = text.getBorderRect();
        // The handle moves from the corner to 1/200 of the box from the centre, which asks for
        // about 1/100 of the size. The width settles at 15% of plain, so 0.15 is the floor.
        text.rotate(b.right, b.bottom, b.centerX() + b.width() / 200, b.centerY() + b.height() / 200);
        assertEquals(plain.width() * 0.15f, ink(view).width(), 4);
        text.setScale(0.5f);
        Rect half = ink(view);
        // setScale(0.5) gives half the plain width, not half of the dragged 15%, so the value is
        // absolute.
        assertEquals(plain.width() / 2f, half.width(), 4);
        text.setRotation(90);
        // After a 90 degree turn the former width is measured as height.
        assertEquals(half.width(), ink(view).height(), 4);

        // a GIF sticker dragged to four times its size stops at three, and a size set later counts from there
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.gif");
        ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        view = newView();
        view.addGifSticker(gif.getPath());
        Sticker image = view.getBank().get(0);
        b = image.getBorderRect();
        // The drag starts at the half-size offset (15, 10) of the 30x20 image and ends at (60,
        // 40), four times as far. A 90 px width is 3 x 30, so the scale stops at 3.
        image.rotate(b.centerX() + 15, b.centerY() + 10, b.centerX() + 60, b.centerY() + 40);
        assertEquals(90, ink(view).width(), 2);
        image.setScale(1f);
        // Scale 1 returns the natural 30 px width.
        assertEquals(30, ink(view).width(), 2);
    }

    /**
     * Counts pixels more than half opaque, used as a measure of glyph area.
     */
    private static int count(Bitmap b) {
        int n = 0;
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) if (Color.alpha(b.getPixel(x, y)) > 128) n++;
        return n;
    }

    @Test
    public void alignmentPlacesShortLineAgainstTheLongOne() {
        // Each pair is an alignment and the index of the gap that must be small: 0 for left edges,
        // 1 for centres, 2 for right edges.
        int[][] expected = {{TextStyle.ALIGN_LEFT, 0}, {TextStyle.ALIGN_CENTER, 1}, {TextStyle.ALIGN_RIGHT, 2}};
        for (int[] e : expected) {
            // The short line is first and the long one second, so splitting the bitmap at H / 2
            // separates them.
            TextStyle style = style("I\nHHHHH");
            style.setAlign(e[0]);
            Bitmap b = renderText(style);
            Rect shortLine = ink(b, 0, H / 2, c -> Color.alpha(c) > 128);
            Rect longLine = ink(b, H / 2, H, c -> Color.alpha(c) > 128);
            int[] gaps = {Math.abs(shortLine.left - longLine.left), Math.abs(shortLine.centerX() - longLine.centerX()),
                    Math.abs(shortLine.right - longLine.right)};
            for (int i = 0; i < 3; i++) {
                // "I" is much narrower than "HHHHH", so only the aligned side can be within 8 px;
                // the other two gaps must be larger.
                assertEquals("align " + e[0] + " side " + i, i == e[1], gaps[i] <= 8);
            }
        }
    }
}
