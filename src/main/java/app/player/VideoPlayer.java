/*
 * Plays one video file, muted and looping, through an ExoPlayer shown in an EPlayerView. prepare
 * reads the displayed size with MediaMetadataRetriever, builds and starts the player, sets the
 * range from 0 to the shorter of the video length and the configured maximum, and reports
 * completion or an error. The range is only stored: playback loops over the whole file, and
 * clampToRange seeks back to the start when called with the position outside it. Methods that use
 * the player, such as play, pause, seekTo and setSpeed, need prepare to have built it.
 */
package app.player;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;

import java.io.IOException;

import com.daasuu.epf.EPlayerView;
import com.daasuu.epf.PlayerScaleType;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.ClipConfig;

public class VideoPlayer extends BasePlayer {

    private String path;
    private EPlayerView playerView;

    /**
     * Position read by the last clampToRange call.
     */
    private long lastPosition;

    /**
     * Null until prepare gets past the frame-size check.
     */
    private SimpleExoPlayer player;

    public VideoPlayer(Context context, String path, EPlayerView playerView) {
        super(context);
        this.path = path;
        this.playerView = playerView;
        this.context = context;
    }

    @Override
    public void setSpeed(float speed) {
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void release() {
        // The null check lets this run before prepare or after one that stopped early.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void seekTo(long mseconds) {
        player.seekTo(mseconds);
    }

    @Override
    public void clampToRange() {
        lastPosition = player.getCurrentPosition();
        // The end is exclusive here: with range 0 to 5000, position 5000 seeks back to 0, as does
        // any position before the start.
        if (lastPosition >= endPosition || lastPosition < startPosition) {
            seekTo(startPosition);
        }
    }

    @Override
    public void prepare() {
        Size pictureSize = getFrameSize();
        // Unreadable metadata stops preparation before a player exists; onError is sent only if a
        // listener is set.
        if (pictureSize == null) {
            if (listener != null) {
                listener.onError(new RuntimeException("pictureSize == null"));
            }
            return;
        }
        player = new SimpleExoPlayer.Builder(this.context).build();

        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "gifmaker"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(path));
        player.prepare(mediaSource);
        // Loops over the whole file; the range takes effect only through clampToRange.
        player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
        playerView.setSimpleExoPlayer(player);
        // Wider than tall fits the width; square and portrait videos fit the height.
        if (pictureSize.getWidth() > pictureSize.getHeight()) {
            playerView.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_WIDTH);
        } else {
            playerView.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT);
        }
        player.setVolume(0f);
        // Playback starts as soon as the player is ready.
        player.setPlayWhenReady(true);
        // A 12000 ms video with a 10000 ms limit gets range 0 to 10000; if the duration cannot be
        // read it is 0, and so is the range end.
        setRange(0, Math.min(getDuration(), ClipConfig.Limits.getMaxDuration()));
        // setListener must come before prepare, since completion is reported without a null check.
        listener.complete();
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // Read from the file's metadata, not the player, so it does not need prepare; any failure
        // leaves 0.
        long duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, Uri.parse(path));
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return duration;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Size getFrameSize() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(BaseApplication.appContext, Uri.parse(path));
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int rotationDegrees = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            Size pictureSize;
            // Size is reported as displayed: a 1920 by 1080 stream with rotation 90 gives 1080 by
            // 1920.
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                pictureSize = new Size(Integer.parseInt(height), Integer.parseInt(width));
            } else {
                pictureSize = new Size(Integer.parseInt(width), Integer.parseInt(height));
            }
            return pictureSize;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }


    @Override
    public void play() {
        // Resumes from the current position.
        player.setPlayWhenReady(true);
    }

    @Override
    public void restart() {
        // Same as play: it resumes in place and does not seek to startPosition.
        player.setPlayWhenReady(true);
    }

    @Override
    public void setRange(long startPosition, long endPosition) {
        // Only stored; clampToRange applies it, and no seek happens here.
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
