/*
 * Reads a video's frames for the encoder. getFormat opens the file with MediaExtractor only to
 * return the video track's format. decode starts a thread that uses MediaMetadataRetriever to read
 * a frame at each time the encoder lists, runs it through encoder.encode and reports it. All
 * callbacks come from that thread: frames in time order, progress after each time, then onComplete
 * or onError.
 */
package app.video.decoder;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.List;

import app.camera.size.MediaFormatKt;
import app.media.video.Decoder;
import app.media.video.Encoder;
import app.media.video.EncoderCallback;

/**
 * Reads a video's frames on its own thread with MediaMetadataRetriever, at the times the encoder
 * picks; the format is the video track's, from MediaExtractor.
 */
public class SurfaceFrameDecoder extends Decoder<MediaFormat> {

    private final String path;

    public SurfaceFrameDecoder(String path) {
        this.path = path;
    }

    @Override
    public MediaFormat getFormat() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor.getTrackFormat(MediaFormatKt.findVideoTrackIndex(extractor));
        } catch (IOException e) {
            // An unreadable path becomes an unchecked exception carrying the path.
            throw new IllegalArgumentException(path, e);
        } finally {
            extractor.release();
        }
    }

    @Override
    public void decode(final Encoder encoder, final EncoderCallback callback) {
        new Thread() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    List<Long> times = encoder.getFrameTimes();
                    for (int i = 0; i < times.size(); i++) {
                        // The frame nearest the time, not only a sync frame. None there: skipped.
                        Bitmap frame = retriever.getFrameAtTime(times.get(i), MediaMetadataRetriever.OPTION_CLOSEST);
                        if (frame != null) {
                            callback.onFrame(encoder.encode(frame, times.get(i)));
                        }
                        // Progress counts times tried, not frames delivered, so it still reaches
                        // 100 when frames are skipped; with 3 times it reports 33, 66, 100.
                        callback.onProgress((i + 1) * 100 / times.size());
                    }
                    // The count can fall below times.size() when frames were skipped.
                    callback.onComplete(encoder.getFrameCount());
                } catch (Exception e) {
                    // Once anything throws, no onComplete follows; frames already handed on stay
                    // delivered.
                    callback.onError(e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
