/*
 * Only stores what it is given: unlike GPUImage, setFilter swaps the filter at once, without
 * initialising it on the GL thread or destroying the old one, and background colour and camera
 * preview frames are dropped.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Stand-in for GPUImage's GL renderer (its drawing needs native GLES/EGL). It keeps what GPUImage
 * and GPUImageView hand it - filter, image, scale type, rotation, flips - runs the queued work on
 * each frame, and draws nothing: PixelBuffer passes the kept image through unfiltered.
 * Test/run class path only, ahead of the AAR.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer, GLTextureView.Renderer, Camera.PreviewCallback {
    /** The full-screen quad GPUImageFilterGroup (sketch, toon's group filters) reads. */
    public static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public final Object surfaceChangedWaiter = new Object();
    private GPUImageFilter filter;
    private Bitmap image;
    private int outputWidth;
    private int outputHeight;
    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    private final Queue<Runnable> runOnDrawEnd = new LinkedList<>();
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        synchronized (surfaceChangedWaiter) {
            surfaceChangedWaiter.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runAll(runOnDraw);
        runAll(runOnDrawEnd);
    }

    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) queue.poll().run();
        }
    }

    public void setBackgroundColor(float red, float green, float blue) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public void onPreviewFrame(byte[] data, int width, int height) {
    }

    public void setUpSurfaceTexture(Camera camera) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void deleteImage() {
        image = null;
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * The recycle flag is ignored and the bitmap kept as the image; GPUImage recycles it after
     * uploading the texture when the flag is true.
     */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    Bitmap getImage() {
        return image;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    protected int getFrameWidth() {
        return outputWidth;
    }

    protected int getFrameHeight() {
        return outputHeight;
    }

    public void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        setRotation(rotation, flipVertical, flipHorizontal);
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    public Rotation getRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }

    public boolean isFlippedVertically() {
        return flipVertical;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }
}
