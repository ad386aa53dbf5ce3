package app.export.task;

/**
 * Export frame source. prepare sets the frame count, then start pushes frames into the sink and
 * calls finish.
 */
public interface FrameProvider {
    void start();

    void prepare();

    void release();

    void setSink(FrameSink sink);

    void setErrorListener(AbstractFrameProvider.ErrorListener listener);

    int getFrameCount();
}
