/*
 * Creates one shared three-thread pool on first use and hands it to each new GifProvider, whose
 * encoding to the given path starts right away. startEncode is synchronized so concurrent first
 * calls build one instance.
 */
package app.gif;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifEncoderManager {
    static GifEncoderManager instance;

    private ExecutorService executor;

    private GifEncoderManager() {
        executor = Executors.newScheduledThreadPool(3);
    }

    public interface PathListener {
        void onPath(String path);
    }

    public static synchronized GifProvider startEncode(String path, GifOptions options, GifListener listener) {
        if (instance == null) {
            instance = new GifEncoderManager();
        }
        GifProvider provider = new GifProvider(instance.executor, options);
        provider.startEncoding(path, listener);
        return provider;
    }

    /**
     * Clears the singleton so the next startEncode builds a fresh pool.
     */
    public void release() {
        instance = null;
        executor.shutdown();
    }

    private PathListener listener;

    public GifEncoderManager setListener(PathListener listener) {
        this.listener = listener;
        return this;
    }

}
