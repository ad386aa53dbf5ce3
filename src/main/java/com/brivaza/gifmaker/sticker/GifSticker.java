/*
 * A sticker that shows an animated GIF on a view and lets touch code move, scale and rotate it.
 * loadGif must run first: it decodes the GIF, fits it to at most half the view width, centred, and
 * builds mapRect, the padded borderRect, four corner handle rects with rotated copies, and matrix.
 * setRotation, setScale, rotate and translate then keep matrix, mapRect, borderRect and every
 * handle rect in step, with the rotation and scale fields holding absolute values. draw paints the
 * first decoded frame, with handles when selected; drawFrame paints the frame for a timestamp
 * without handles.
 */
package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.brivaza.gifmaker.utils.GifLoader;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifSticker extends BaseSticker {
    public Rect frameRect;
    private GifDrawable gifDrawable;
    public Bitmap frame;
    /**
     * Tracks placement from frame pixels to view coordinates as each transform method runs;
     * drawBitmapWithHandles draws from mapRect and rotation, not from this matrix.
     */
    public Matrix matrix;
    /**
     * Width of mapRect right after loading; nothing in this class changes it later.
     */
    private float baseWidth;

    private View view;

    private Paint paint2 = new Paint();

    public GifSticker(Context context) {
        super(context);
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setDither(true);
    }

    /**
     * Plain Euclidean distance, used by rotate for the three sides of the start, end and centre
     * triangle.
     */
    private float distance(float x1,float y1,float x2,float y2){
        return (float) Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    }

    private static final int PADDING = 10;

    /**
     * Grows borderRect by PADDING on every side and keeps its centre. Callers reset borderRect
     * from mapRect first, because each call adds another 10 px.
     */
    private void padBounds() {
        this.borderRect.left -= PADDING;
        this.borderRect.right += PADDING;
        this.borderRect.top -= PADDING;
        this.borderRect.bottom += PADDING;
    }
    /**
     * Last bitmap returned by seekToPositionAndGet, kept only so the next drawFrame call can
     * recycle it.
     */
    private Bitmap currentFrame;

    public void loadGif(String path, View view) {
        this.view = view;
        try {
            this.gifDrawable = GifLoader.load(context,path);
            this.gifDrawable.setSpeed(1.0F);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a failed load, matrix, mapRect and the handle rects stay null, so calling any
        // transform or draw method afterwards throws a NullPointerException.
        if (this.gifDrawable == null)
            return;
        this.frame = this.gifDrawable.getCurrentFrame();
        this.frameRect = new Rect(0, 0, this.frame.getWidth(), this.frame.getHeight());
        int h;
        int w;
        int l;
        int t;
        // Width is capped at half the view width, and height keeps the aspect ratio with integer
        // maths. Example: a 400x300 frame in a 600x800 view gives w 300, h 225, l 150, t 288
        // (225>>1 is 112).
        w = Math.min(this.frame.getWidth(), view.getWidth() >> 1);
        h = this.frame.getHeight() * w / this.frame.getWidth();
        l = (view.getWidth() >> 1) - (w >> 1);
        t = (view.getHeight() >> 1) - (h >> 1);
        this.mapRect = new RectF(l, t, l + w, t + h);
        // Translating first and then scaling about the new top-left maps frame pixel (0,0) to
        // (l,t) and the frame size to w by h.
        this.matrix = new Matrix();
        this.matrix.postTranslate(this.mapRect.left, this.mapRect.top);
        this.matrix.postScale((float)w / this.frame.getWidth(), (float)h / this.frame.getHeight(),
                this.mapRect.left, this.mapRect.top);
        this.baseWidth = this.mapRect.width();
        this.selected = true;
        this.borderRect = new RectF(this.mapRect);
        padBounds();
        // Each handle is a 50x50 square centred on a padded border corner: deleteIconRect top-left,
        // rotateIconRect bottom-right, topIconRect top-right, timeIconRect bottom-left.
        this.deleteIconRect = new RectF(borderRect.left - HANDLE_SIZE, borderRect.top - HANDLE_SIZE,
                borderRect.left + HANDLE_SIZE, borderRect.top + HANDLE_SIZE);
        this.rotateIconRect = new RectF(borderRect.right - HANDLE_SIZE, borderRect.bottom - HANDLE_SIZE,
                borderRect.right + HANDLE_SIZE, borderRect.bottom + HANDLE_SIZE);
        this.topIconRect = new RectF(borderRect.right - HANDLE_SIZE, borderRect.top - HANDLE_SIZE,
                borderRect.right + HANDLE_SIZE, borderRect.top + HANDLE_SIZE);
        this.timeIconRect = new RectF(borderRect.left - HANDLE_SIZE, borderRect.bottom - HANDLE_SIZE,
                borderRect.left + HANDLE_SIZE, borderRect.bottom + HANDLE_SIZE);
        // These copies start out equal to the icon rects. Unlike the icon rects, which stay
        // unrotated because the canvas itself is rotated at draw time, the copies are rotated to
        // follow where the corners really appear.
        this.rotateRect = new RectF(rotateIconRect);
        this.deleteRect = new RectF(deleteIconRect);
        this.topRect = new RectF(topIconRect);
        this.timeRect = new RectF(timeIconRect);
    }

    @Override
    public void setRotation(float degrees) {
        // degrees is an absolute angle, so only the difference is applied to the matrix. The
        // handles are turned back by the old angle before rotation is updated, then turned by the
        // new one.
        float f = degrees - this.rotation;
        this.matrix.postRotate(f, this.mapRect.centerX(), this.mapRect.centerY());
        RectUtils.rotate(this.rotateRect, this.mapRect.centerX(), this.mapRect.centerY(), -rotation);
        RectUtils.rotate(this.deleteRect, this.mapRect.centerX(), this.mapRect.centerY(), -rotation);
        RectUtils.rotate(this.timeRect, this.mapRect.centerX(), this.mapRect.centerY(), -rotation);
        RectUtils.rotate(this.topRect, this.mapRect.centerX(), this.mapRect.centerY(), -rotation);
        this.rotation = degrees;
        RectUtils.rotate(this.rotateRect, this.mapRect.centerX(), this.mapRect.centerY(), degrees);
        RectUtils.rotate(this.deleteRect, this.mapRect.centerX(), this.mapRect.centerY(), degrees);
        RectUtils.rotate(this.timeRect, this.mapRect.centerX(), this.mapRect.centerY(), degrees);
        RectUtils.rotate(this.topRect, this.mapRect.centerX(), this.mapRect.centerY(), degrees);
    }

    @Override
    public void setScale(float scale) {
            // scale is absolute and values outside [minScale, maxScale] are ignored.
            // Going from 1.0 to 1.5 applies a factor of 1.5; going from 1.5 to 0.75 applies 0.5.
            if (scale < this.minScale || scale > this.maxScale)
                return;
            float f = scale / this.scale;
            this.matrix.postScale(f, f, this.mapRect.centerX(), this.mapRect.centerY());
            this.scale = scale;
            RectUtils.scaleRect(this.mapRect, f);
            // borderRect is rebuilt from the scaled mapRect, so the padding stays 10 px at any
            // scale.
            this.borderRect.set(this.mapRect);
            padBounds();
            // offsetTo moves a rect without resizing it, so handles keep their size while the
            // sticker scales. The rotated copies are put back on the unrotated corners and then
            // turned by the full rotation, so no earlier rotation is applied twice.
            this.rotateIconRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
            this.deleteIconRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
            this.topIconRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
            this.timeIconRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
            this.rotateRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
            this.deleteRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
            this.topRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
            this.timeRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
            RectUtils.rotate(this.rotateRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
            RectUtils.rotate(this.deleteRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
            RectUtils.rotate(this.timeRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
            RectUtils.rotate(this.topRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
    }

    @Override
    public void rotate(float startX, float startY, float endX, float endY) {
        boolean bool = true;

        // Half the diagonal of mapRect, the centre-to-corner distance. sf is how far the end point
        // lies from the centre compared with that. Example: a 300x400 rect gives 250, and an end
        // point 300 away gives sf 1.2.
        float baseLength = (float) Math.sqrt((this.mapRect.width() * this.mapRect.width()
                + this.mapRect.height() * this.mapRect.height()) / 4.0F);
        float sf = (float) Math.sqrt((endX - this.mapRect.centerX()) * (endX - this.mapRect.centerX())
                + (endY - this.mapRect.centerY()) * (endY - this.mapRect.centerY()))
                / baseLength;

        double sa = distance(startX, startY, this.mapRect.centerX(), this.mapRect.centerY());
        double sb = distance(endX, endY, startX, startY);
        double sc = distance(endX, endY, this.mapRect.centerX(), this.mapRect.centerY());
        // Law of cosines for the angle at the centre between the start and end points, with sb as
        // the side opposite it.
        double vb = (sa * sa + sc * sc - sb * sb) / (sa * 2 * sc);
        // Rounding can push the cosine just above 1, where Math.acos returns NaN. Clamping to 1
        // gives a 0 degree turn instead.
        if (vb > 1) {
            System.out.println(" sf:" + sf + " cosB:" + vb);
            vb = 1;
        }
        float rb = (float) (Math.acos(vb) / Math.PI * 180);
        float v1 = startX - this.mapRect.centerX();
        float v2 = endX - this.mapRect.centerX();
        float v3 = startY - this.mapRect.centerY();
        float v4 = endY - this.mapRect.centerY();
        // decide the rotation direction from the positions of start and end point around the center
        if (v1 == 0) {
            if (v2 > 0 && v3 >= 0 && v4 >= 0 || v2 < 0 && v3 < 0  && v4 < 0 )
                bool =  false;
        } else if (v2 == 0) {
            if (v1 < 0 && v3 >= 0 && v4 >= 0 || v1 > 0 && v3 < 0  && v4 < 0)
                bool =  false;
            } else if (v1 != 0 && v2 != 0 && v3 / v1 < v4 / v2) {
            if (v1 < 0 && v2 > 0 && v3 >= 0 && v4 >= 0 || v2 < 0 && v1 > 0 && v3 < 0
                    && v4 < 0)
                bool = false;
        } else if (!(v2 < 0 && v1 > 0 && v3 >= 0 && v4 >= 0)
                && !(v2 > 0 && v1 < 0 && v3 < 0 && v4 < 0))
            bool = false;
        if (!bool)
            rb=-rb;
        // scale is clamped to [minScale, maxScale], and the matrix and mapRect grow by the factor
        // actually taken.
        float lastScale = this.scale;
        this.scale *= sf;
        if (this.scale < this.minScale)
            this.scale = this.minScale;
        else if (this.scale >= this.maxScale) {
            this.scale = this.maxScale;
        }
        // sf becomes the factor that was really applied. Example: scale 2.0, drag factor 0.2 and
        // minScale 0.5 give scale 0.5 and sf 0.25, so mapRect shrinks to a quarter.
        sf = this.scale / lastScale;
        this.matrix.postScale(sf, sf, this.mapRect.centerX(), this.mapRect.centerY());
        RectUtils.scaleRect(this.mapRect, sf);
        this.borderRect.set(this.mapRect);
        padBounds();
        this.rotateIconRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
        this.deleteIconRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
        this.topIconRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
        this.timeIconRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
        this.rotateRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
        this.deleteRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
        this.topRect.offsetTo(this.borderRect.right - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE);
        this.timeRect.offsetTo(this.borderRect.left - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE);
        // rotation accumulates the signed angle. The handle copies were just reset to unrotated
        // corners, so they are turned by the total, not by rb.
        this.rotation += rb;
        this.matrix.postRotate(rb, this.mapRect.centerX(), this.mapRect.centerY());
        RectUtils.rotate(this.rotateRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
        RectUtils.rotate(this.deleteRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
        RectUtils.rotate(this.topRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
        RectUtils.rotate(this.timeRect, this.mapRect.centerX(), this.mapRect.centerY(), this.rotation);
    }

    @Override
    public void translate(float dx, float dy) {
        // Moves every rect by the same delta. Rotated handle copies keep their orientation,
        // because translation does not change angles.
        this.matrix.postTranslate(dx, dy);
        this.mapRect.offset(dx, dy);
        this.borderRect.offset(dx, dy);
        this.deleteIconRect.offset(dx, dy);
        this.rotateIconRect.offset(dx, dy);
        this.topIconRect.offset(dx, dy);
        this.timeIconRect.offset(dx, dy);
        this.rotateRect.offset(dx, dy);
        this.deleteRect.offset(dx, dy);
        this.timeRect.offset(dx, dy);
        this.topRect.offset(dx, dy);
    }

    /**
     * Always paints this.frame, the frame taken when the GIF was loaded, with handles only while
     * selected.
     */
    public void draw(Canvas canvas) {
        drawBitmapWithHandles(canvas, this.frame, this.selected);
    }

    /**
     * The GIF loops from startTime: the position is (time - startTime) modulo the GIF duration.
     * Example: start 1000, duration 800, time 2900 give 1900 % 800 = 300 ms into the animation.
     */
    public void drawFrame(Canvas canvas, long time) {
        if(isTimeLimited()){
            // With isTimeLimited set, nothing is drawn outside [startTime, endTime).
            if (time < this.getStartTime() || time >= this.getEndTime()) {
                return;
            }
            // The previous frame bitmap is recycled before a new one is fetched, so only the
            // latest one is held.
            if(currentFrame!=null&&!currentFrame.isRecycled())
                currentFrame.recycle();
                drawBitmapWithHandles(canvas, this.currentFrame = this.gifDrawable.seekToPositionAndGet(
                        (int)(((time - this.getStartTime()) * 1F)
                                % this.gifDrawable.getDuration())), false);
        }else {
            if(currentFrame!=null&&!currentFrame.isRecycled())
                currentFrame.recycle();
            drawBitmapWithHandles(canvas, this.currentFrame = this.gifDrawable.seekToPositionAndGet(
                    (int)(((time - this.getStartTime()) * 1F)
                            % this.gifDrawable.getDuration())), false);
        }

    }

    public void drawBitmapWithHandles(Canvas canvas, Bitmap bitmap,
                                      boolean withHandles) {
        // Returns without drawing on a null or recycled bitmap, which also covers a frame recycled
        // by an earlier drawFrame call.
        if (bitmap == null||bitmap.isRecycled())
            return;
        canvas.save();
        // The pivot is the borderRect centre, which matches the mapRect centre because padding is
        // symmetric. save and restore keep this rotation from affecting later drawing on the
        // canvas.
        canvas.rotate(this.rotation, this.borderRect.centerX(), this.borderRect.centerY());
        // A null source rect stretches the whole bitmap into mapRect, so any bitmap size fills the
        // current sticker bounds.
        canvas.drawBitmap(bitmap, null, this.mapRect, null);
        if (withHandles) {
            canvas.drawRoundRect(borderRect, 10, 10, paint);
            canvas.drawBitmap(deleteIcon, null, deleteIconRect, null);
           canvas.drawBitmap(rotateIcon, null, rotateIconRect, null);
            canvas.drawBitmap(topIcon, null, topIconRect, null);
            canvas.drawBitmap(timeIcon, null, timeIconRect, null);
        }
        canvas.restore();
    }

    public GifDrawable getGifDrawable() {
        return gifDrawable;
    }

    @Override
    public int getType() {
        return TYPE_GIF;
    }

}
