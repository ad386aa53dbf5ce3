package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for GPUImage's offscreen EGL surface, which needs a native EGL no JVM here has. It
 * runs the renderer's pending work and hands the renderer's image back unfiltered, at the buffer's
 * size. Test/run class path only.
 */
public class PixelBuffer {
    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        Bitmap image = ((GPUImageRenderer) renderer).getImage();
        if (image == null) return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (image.getWidth() == width && image.getHeight() == height) return image.copy(Bitmap.Config.ARGB_8888, true);
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public void destroy() {
        renderer = null;
    }
}
