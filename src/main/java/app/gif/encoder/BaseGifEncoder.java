package app.gif.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GIF89a writer. start writes the header, each addFrame writes one image (graphic control
 * extension with the delay, image descriptor, colour table and LZW data) and finish writes the
 * trailer. The first frame also writes the logical screen descriptor, the global colour table and,
 * when a repeat count is set, the NETSCAPE2.0 loop block; later frames carry a local colour table.
 */
public class BaseGifEncoder {
    protected int width, height;
    protected boolean sizeSet;
    protected boolean closeStream;
    protected OutputStream out;
    protected boolean started;
    protected boolean firstFrame = true;
    protected int transparentIndex;
    protected Bitmap image;
    /** ARGB pixels of the current frame. */
    protected int[] pixels;
    /** Colour table index of each pixel. */
    protected byte[] indexedPixels;
    /** RGB triples, 1 << (bitDepth + 1) entries. */
    protected byte[] colorTable;

    /** Delay in hundredths of a second. */
    protected int delay;
    /** NETSCAPE loop count: 0 loops forever, below 0 writes no loop block. */
    protected int repeat = -1;
    /** Palette sampling step: 1 looks at every pixel, 10 at every tenth. */
    protected int quality = 10;
    /** Colour table size field: the table has 1 << (bitDepth + 1) entries. */
    protected int bitDepth = 7;
    protected int colorCount = 256;

    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    /** Delay in milliseconds; GIF stores hundredths, e.g. 105 ms becomes 11. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    /** Number of plays: 0 forever, 1 once (no loop block), n plays as n - 1 repeats. */
    public void setRepeat(int plays) {
        this.repeat = plays == 0 ? 0 : plays > 1 ? plays - 1 : -1;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = Math.max(0, Math.min(7, bitDepth));
    }

    public void setColorCount(int colorCount) {
        this.colorCount = Math.max(2, Math.min(256, colorCount));
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        sizeSet = true;
    }

    public boolean start(OutputStream os) {
        if (os == null) return false;
        out = os;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return started = false;
        }
        return started = true;
    }

    /**
     * Writes one frame. Without a size set, the first image gives it; an image of another size is
     * scaled to it.
     */
    public boolean addFrame(Bitmap im) {
        if (im == null || !started) return false;
        try {
            if (!sizeSet) setSize(im.getWidth(), im.getHeight());
            image = im.getWidth() == width && im.getHeight() == height ? im
                    : Bitmap.createScaledBitmap(im, width, height, true);
            pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            quantize();
            if (firstFrame) {
                writeScreenDescriptor();
                out.write(colorTable);
                if (repeat >= 0) writeLoopBlock();
            }
            writeControlExtension();
            writeImageDescriptor();
            if (!firstFrame) out.write(colorTable);
            writeImageData();
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) return false;
        started = false;
        try {
            out.write(0x3B);
            out.flush();
            if (closeStream) out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global table present, 8 bits per primary, table size field
        out.write(0x80 | 0x70 | bitDepth);
        out.write(0); // background colour index
        out.write(0); // no aspect ratio
    }

    private void writeLoopBlock() throws IOException {
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeControlExtension() throws IOException {
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0); // no disposal given, no transparency
        writeShort(delay);
        out.write(transparentIndex);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // later frames: local table present with its size field
        out.write(firstFrame ? 0 : 0x80 | bitDepth);
    }

    // ---- colour quantisation ----

    /**
     * Builds colorTable and indexedPixels. An image with at most maxColors distinct colours keeps
     * them exactly; otherwise the colours sampled every quality pixels are split by median cut
     * into maxColors boxes, each becoming its mean colour, and each pixel takes the nearest one.
     */
    private void quantize() {
        int tableSize = 1 << (bitDepth + 1);
        int maxColors = Math.min(colorCount, tableSize);
        colorTable = new byte[tableSize * 3];
        indexedPixels = new byte[pixels.length];
        Map<Integer, Integer> exact = new HashMap<>();
        for (int p : pixels) {
            int rgb = p & 0xFFFFFF;
            if (!exact.containsKey(rgb)) {
                if (exact.size() == maxColors) {
                    exact = null;
                    break;
                }
                exact.put(rgb, exact.size());
            }
        }
        if (exact != null) {
            for (Map.Entry<Integer, Integer> e : exact.entrySet()) {
                putColor(e.getValue(), e.getKey());
            }
            for (int i = 0; i < pixels.length; i++) {
                indexedPixels[i] = (byte) (int) exact.get(pixels[i] & 0xFFFFFF);
            }
            return;
        }
        int[] palette = medianCut(maxColors);
        for (int i = 0; i < palette.length; i++) putColor(i, palette[i]);
        // nearest palette entry, cached per 15-bit colour
        int[] cache = new int[1 << 15];
        java.util.Arrays.fill(cache, -1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int key = key15(p);
            int idx = cache[key];
            if (idx < 0) idx = cache[key] = nearest(palette, p);
            indexedPixels[i] = (byte) idx;
        }
    }

    private void putColor(int index, int rgb) {
        colorTable[index * 3] = (byte) (rgb >> 16);
        colorTable[index * 3 + 1] = (byte) (rgb >> 8);
        colorTable[index * 3 + 2] = (byte) rgb;
    }

    private static int key15(int p) {
        return ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
    }

    private static int nearest(int[] palette, int p) {
        int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
        int best = 0, bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - ((palette[i] >> 16) & 0xFF), dg = g - ((palette[i] >> 8) & 0xFF), db = b - (palette[i] & 0xFF);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** A box of histogram cells (15-bit colours) with their counts. */
    private static class Box {
        int[] cells;
        int from, to; // range in cells
        int[] min = new int[3], max = new int[3];
        long total;

        Box(int[] cells, int from, int to, int[] counts) {
            this.cells = cells;
            this.from = from;
            this.to = to;
            min[0] = min[1] = min[2] = 31;
            for (int i = from; i < to; i++) {
                int c = cells[i];
                for (int ch = 0; ch < 3; ch++) {
                    int v = channel(c, ch);
                    min[ch] = Math.min(min[ch], v);
                    max[ch] = Math.max(max[ch], v);
                }
                total += counts[c];
            }
        }

        int widest() {
            int ch = 0;
            for (int i = 1; i < 3; i++) if (max[i] - min[i] > max[ch] - min[ch]) ch = i;
            return ch;
        }

        int span() {
            int ch = widest();
            return max[ch] - min[ch];
        }
    }

    private static int channel(int cell, int ch) {
        return (cell >> (10 - 5 * ch)) & 0x1F;
    }

    private int[] medianCut(int maxColors) {
        int[] counts = new int[1 << 15];
        for (int i = 0; i < pixels.length; i += quality) counts[key15(pixels[i])]++;
        int n = 0;
        for (int c : counts) if (c > 0) n++;
        int[] cells = new int[n];
        n = 0;
        for (int c = 0; c < counts.length; c++) if (counts[c] > 0) cells[n++] = c;
        List<Box> boxes = new ArrayList<>();
        boxes.add(new Box(cells, 0, cells.length, counts));
        while (boxes.size() < maxColors) {
            // split the box with the most pixels among those that can still be split
            Box pick = null;
            for (Box b : boxes) {
                if (b.to - b.from > 1 && b.span() > 0 && (pick == null || b.total > pick.total)) pick = b;
            }
            if (pick == null) break;
            final int ch = pick.widest();
            Integer[] part = new Integer[pick.to - pick.from];
            for (int i = 0; i < part.length; i++) part[i] = cells[pick.from + i];
            java.util.Arrays.sort(part, (a, b) -> channel(a, ch) - channel(b, ch));
            long half = 0;
            int cut = 0;
            while (cut < part.length - 1 && (half += counts[part[cut]]) * 2 < pick.total) cut++;
            cut = Math.max(1, Math.min(part.length - 1, cut + 1));
            for (int i = 0; i < part.length; i++) cells[pick.from + i] = part[i];
            boxes.remove(pick);
            boxes.add(new Box(cells, pick.from, pick.from + cut, counts));
            boxes.add(new Box(cells, pick.from + cut, pick.to, counts));
        }
        // mean colour of each box, weighted by the sampled pixels
        long[][] sums = new long[boxes.size()][4];
        int[] boxOf = new int[1 << 15];
        for (int b = 0; b < boxes.size(); b++) {
            Box box = boxes.get(b);
            for (int i = box.from; i < box.to; i++) boxOf[cells[i]] = b;
        }
        for (int i = 0; i < pixels.length; i += quality) {
            int p = pixels[i];
            long[] s = sums[boxOf[key15(p)]];
            s[0] += (p >> 16) & 0xFF;
            s[1] += (p >> 8) & 0xFF;
            s[2] += p & 0xFF;
            s[3]++;
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < palette.length; b++) {
            long[] s = sums[b];
            long c = Math.max(1, s[3]);
            palette[b] = (int) ((s[0] / c) << 16 | (s[1] / c) << 8 | (s[2] / c));
        }
        return palette;
    }

    // ---- LZW image data ----

    private byte[] block = new byte[255];
    private int blockLength, bitBuffer, bitCount;

    private void writeImageData() throws IOException {
        int minCodeSize = Math.max(2, bitDepth + 1);
        out.write(minCodeSize);
        blockLength = bitBuffer = bitCount = 0;
        int clear = 1 << minCodeSize, end = clear + 1;
        int codeSize = minCodeSize + 1, next = end + 1;
        // open-addressed table of (prefix code << 8 | index) -> code, 0 meaning empty
        int[] keys = new int[1 << 13];
        int[] codes = new int[1 << 13];
        writeCode(clear, codeSize);
        int prefix = indexedPixels[0] & 0xFF;
        for (int i = 1; i < indexedPixels.length; i++) {
            int k = indexedPixels[i] & 0xFF;
            int key = (prefix << 8 | k) + 1;
            int slot = (key * 0x9E3779B1) >>> 19;
            while (keys[slot] != 0 && keys[slot] != key) slot = (slot + 1) & (keys.length - 1);
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                // the decoder widens its codes once the next free code needs another bit
                if (next >= 1 << codeSize) codeSize++;
                keys[slot] = key;
                codes[slot] = next++;
            } else {
                writeCode(clear, codeSize);
                java.util.Arrays.fill(keys, 0);
                codeSize = minCodeSize + 1;
                next = end + 1;
            }
            prefix = k;
        }
        writeCode(prefix, codeSize);
        if (next >= 1 << codeSize && codeSize < 12) codeSize++;
        writeCode(end, codeSize);
        if (bitCount > 0) writeByte(bitBuffer & 0xFF);
        if (blockLength > 0) flushBlock();
        out.write(0); // block terminator
    }

    private void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockLength);
        out.write(block, 0, blockLength);
        blockLength = 0;
    }
}
