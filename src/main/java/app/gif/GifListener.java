/*
 * Receives per-frame progress and a final success or failure callback.
 */
package app.gif;

public interface GifListener {
    void onProgress(int index, int total);

    void onFinish(boolean success);
}
