/*
 * Adapts the base GIF encoder to write one frame per instance into its own stream, so blocks
 * encoded separately can be concatenated. Only the first frame writes the header, the caller's
 * stream is never closed, and the trailer is a separate static call after the last block.
 */
package app.gif;

import java.io.IOException;
import java.io.OutputStream;

import app.gif.encoder.BaseGifEncoder;

public class GifWriter extends BaseGifEncoder {
    public GifWriter() {
        firstFrame = false;
    }

    // 正确写入 GIF Trailer（0x3B），终止文件
    public static boolean writeTrailer(OutputStream os) {
        try {
            os.write(0x3B); // GIF trailer
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
        // Non-positive dimensions fall back to 200, e.g. setSize(0, 480) gives 200x480.
        if (width < 1) width = 200;
        if (height < 1) height = 200;
        sizeSet = true;
    }

    @Override
    public boolean start(OutputStream os) {
        if (os == null) return false;
        closeStream = false;
        out = os;
        try {
            // 只在第一帧写 GIF 头
            if (firstFrame) {
                writeString("GIF89a");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return started = false;
        }
        return started = true;
    }

    @Override
    public boolean finish() {
        // Returns false if start did not succeed. The reset below clears firstFrame, so a reused
        // writer writes no header unless setFirstFrame is called again.
        if (!started) return false;
        boolean ok = true;
        started = false;
        try {
            out.flush();
            if (closeStream) {
                out.close();
            }
        } catch (IOException e) {
            ok = false;
        }

        transparentIndex = 0;
        out = null;
        image = null;
        pixels = null;
        indexedPixels = null;
        colorTable = null;
        closeStream = false;
        firstFrame = false;
        return ok;
    }

    public void setFirstFrame(boolean b) {
        firstFrame = b;
    }
}
