/*
 * Shared base for export frame providers. It holds the sink, frame count, export config, error
 * listener and edit state that subclasses read in prepare and start. The setters only store
 * references, so callers set the sink, listener and edit state before start. release drops only
 * the sink.
 */
package app.export.task;

import app.gif.edit.GifConfig;
import app.gif.edit.GifEditState;

public abstract class AbstractFrameProvider implements FrameProvider {

    protected FrameSink sink;
    /**
     * Stays 0 until a subclass's prepare sets it.
     */
    protected int frameCount;
    protected GifConfig gifConfig;
    protected ErrorListener listener;
    protected GifEditState editState;

    public AbstractFrameProvider(GifConfig config) {
        this.gifConfig = config;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public void release() {
        this.sink = null;
    }

    @Override
    public void setSink(FrameSink sink) {
        this.sink = sink;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void setEditState(GifEditState editState) {
        this.editState = editState;
    }

    public interface ErrorListener {
        void onError();
    }
}
