package app.video.decoder;

/**
 * The decoder of a reversed export. The retriever reads each frame on its own, so it reads like
 * SurfaceFrameDecoder; the GIF engine turns the order around.
 */
public class GifDecoder extends SurfaceFrameDecoder {

    public GifDecoder(String path) {
        super(path);
    }
}
