/*
 * Mutable encoding settings shared by a provider and its tasks; encode tasks use DEFAULT when
 * given no options.
 */
package app.gif;

import android.util.Size;

public class GifOptions {
    public static GifOptions DEFAULT = new GifOptions();

    public int frameDelay = 10;

    public int loopCount = 0;

    public int quality = 10;
    public int maxFrameCount = 1000;

    public boolean deferred = false;

    public int bitDepth = 7;

    public int colorCount = 256;
    public Size size;
}
