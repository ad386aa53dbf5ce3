/*
 * Replays a prepared list: loadFrames starts a new thread that passes each frame to the listener
 * in list order, so the listener runs on that thread rather than on the caller's thread.
 */
package app.gif.frame;

import java.util.List;

public class ListFrameSource implements FrameSource {

    private List<Frame> frames;


    public ListFrameSource(List<Frame> frames) {
        this.frames = frames;
    }

    @Override
    public void loadFrames(FrameListener listener) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < frames.size(); i++) {
                    Frame frame = frames.get(i);
                    listener.onFrameLoaded(frame);
                }

            }
        }.start();

    }

    @Override
    public int getFrameCount() {
        // A null list counts as zero frames.
        return frames == null ? 0 : frames.size();
    }
}
