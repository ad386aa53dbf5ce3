package app.media.video;

/**
 * Reads a video's frames and hands them, through the encoder, to the callback.
 *
 * @param <T> the kind of format the source describes itself with
 */
public abstract class Decoder<T> {

    public abstract T getFormat();

    /**
     * Reads the frames at the encoder's times and returns at once; the callback is called from
     * the decoder's own thread.
     */
    public abstract void decode(Encoder encoder, EncoderCallback callback);
}
