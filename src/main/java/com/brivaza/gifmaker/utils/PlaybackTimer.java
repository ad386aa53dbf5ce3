/*
 * Produces a looping playback position on the main thread. A Handler message with code 10086
 * re-posts itself every frameDelay ms, advances currentTime by frameDelay times speed and wraps it
 * into [startTime, endTime) before passing it to the listener. setListener, reset and scheduleTick
 * post the message to start the loop, stop and pause remove pending ones, and resume clears then
 * re-posts. All state is touched from the main looper, so calls are expected on that thread.
 */
package com.brivaza.gifmaker.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public class PlaybackTimer {

    private int frameDelay = 20;

    private long startTime;
    private long endTime;
    private float speed;

    private long currentTime;
    private long duration;

    public PlaybackTimer(long startTime, long endTime, float speed) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
        currentTime = startTime;
        duration = endTime - startTime;
    }

    public interface TickListener {

        void onTick(long tick);
    }

    private TickListener listener;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A zero span would make the modulo below throw ArithmeticException, so it returns
            // without re-posting, which ends the loop until something posts again.
            if (duration == 0) {
                return;
            }
            // Example: speed 1.5 adds 20*1.5 = 30 per tick; with start 1000, end 2000 and current
            // 1990 it becomes 2020, then (1020 % 1000) + 1000 = 1020.
            currentTime += frameDelay * speed;
            // 在 [startTime, endTime) 区间内循环
            currentTime = (currentTime - startTime) % duration + startTime;
            if (listener != null) {
                listener.onTick(currentTime);
            }
            // Re-posting from inside the handler is what keeps ticks coming; stop removes this
            // pending message.
            handler.sendEmptyMessageDelayed(10086, frameDelay);
        }
    };

    public void stop() {
        handler.removeMessages(10086);
    }

    public void pause() {
        stop();
    }

    public void resume() {
        // Clearing first keeps resume from leaving two message chains posting at once.
        handler.removeMessages(10086);
        handler.sendEmptyMessageDelayed(10086, frameDelay);
    }

    public void setListener(TickListener tickListener) {
        this.listener = tickListener;
        scheduleTick();
    }

    /**
     * Stops the old loop before changing bounds so no tick mixes old and new values, then restarts
     * from the new startTime.
     */
    public void reset(long startTime, long endTime, float speed) {
        stop();
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
        currentTime = startTime;
        duration = endTime - startTime;
        scheduleTick();
    }

    public void scheduleTick() {
        handler.sendEmptyMessageDelayed(10086, frameDelay);
    }
}
