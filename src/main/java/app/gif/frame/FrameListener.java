/*
 * Receives each Frame a FrameSource produces, one call per frame.
 */
package app.gif.frame;

public interface FrameListener {

    void onFrameLoaded(Frame frame);
}
