/*
 * loadFrames pushes frames to a listener; getFrameCount reports how many.
 */
package app.gif.frame;

public interface FrameSource {

    void loadFrames(FrameListener listener);

    int getFrameCount();

}
