/*
 * Common control surface for the players: listener and preparation, play range, seeking, speed,
 * pause and restart, and queries for position, duration, path and frame size.
 */
package app.player;

import android.util.Size;

public interface Player {

    void setSpeed(float speed);

    void release();

    void seekTo(long position);

    void clampToRange();

    void setListener(BasePlayer.PlayerCallback listener);

    void setRange(long startPosition, long endPosition);

    void prepare();

    void pause();

    long getCurrentPosition();

    long getDuration();

    String getPath();

    Size getFrameSize();

    void play();

    boolean isPlaying();

    void restart();
}
