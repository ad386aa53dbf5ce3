/*
 * Lets the user pick a color from a bitmap. setBitmap fits the image into the view keeping its
 * aspect ratio. Dragging moves an indicator, reads the source pixel under the finger and reports
 * it through ColorListener. A circular loupe shows a zoomed copy shifted by shaderMatrix and jumps
 * to the top right corner while the finger is in the top left quadrant. Offsets, scale and loupe
 * are set only inside the runnable that setBitmap posts, so moves wait until it has run.
 */
package com.brivaza.gifmaker.views;

import util.DisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.zixuan.gifmaker.R;

public class PickColorView extends View {

    public interface ColorListener {
        void onColorPicked(int color);
    }

    /**
     * Magnification of the loupe; scaledBitmap is built at this multiple of the source size.
     */
    private static final int ZOOM_FACTOR = 3;

    private static final int LOUPE_RADIUS = DisplayUtils.dpToPx(40);

    private int viewWidth,viewHeight;

    private Bitmap indicatorBitmap;

    private Bitmap sourceBitmap;

    private Paint bitmapPaint,textPaint;

    private RectF indicatorRect = new RectF();

    private RectF imageRect = new RectF();

    private int indicatorSize;

    private int currentColor = Color.WHITE;

    private ShapeDrawable loupeDrawable;

    private final Matrix shaderMatrix = new Matrix();

    /**
     * Letterbox margins of the fitted image inside the view, set in setBitmap.
     */
    private float offsetX,offsetY;

    /**
     * Source pixels per view pixel of the fitted image.
     */
    private float scale = 1.0f;

    private Bitmap scaledBitmap;

    /**
     * Last touch point inside the image; moves outside it fall back to this. Starts at the image's
     * top left corner.
     */
    private int lastX = 0, lastY = 0;

    // 0: loupe drawn at the top left, 1: at the top right
    private int loupeSide = 0;

    private ColorListener colorListener;

    private int shaderOffsetX,shaderOffsetY;

    public PickColorView(Context context) {
        super(context);
        initPaints(context);
    }

    public PickColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PickColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void drawLoupe(Canvas canvas) {
        loupeDrawable.draw(canvas);
        Rect rect = new Rect();
        textPaint.getTextBounds("+",0,1,rect);
        int width = rect.width();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float descentY = fontMetrics.descent;
        // Negative offset that centers the glyph vertically through LOUPE_RADIUS - baseline: with
        // ascent -20 and descent 6 it is 6 - 13 = -7, putting the baseline 7px below the loupe
        // center.
        float baseline = descentY - (descentY - fontMetrics.ascent) / 2;
        if(loupeSide == 0) {
            canvas.drawText("+",LOUPE_RADIUS - width /2,LOUPE_RADIUS - baseline,textPaint);
        } else {
            canvas.drawText("+",viewWidth - LOUPE_RADIUS - width/2,LOUPE_RADIUS - baseline,textPaint);
        }
    }

    private void initPaints(Context context) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.spToPx(16));
        textPaint.setColor(Color.BLACK);

        indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_color_indicator);
        indicatorSize = DisplayUtils.dpToPx(25);
    }

    private void centerIndicator(float posX,float posY) {
        indicatorRect.offsetTo(posX - indicatorRect.width()/2,posY - indicatorRect.height()/2);
    }

    private void pickColorAt(float touchX,float touchY) {
        float offsetX = (viewWidth - imageRect.width())/2;
        float offsetY = (viewHeight - imageRect.height())/2;
        // Example: a source 2000 wide fitted into 1000 gives scale 2, so a touch at x 500 with
        // offset 0 reads source column 1000.
        float scale = 1.0f * sourceBitmap.getWidth() / imageRect.width();
        int posX = (int) ((touchX - offsetX) * scale);
        int posY = (int) ((touchY - offsetY) * scale);
        int pixelColor = sourceBitmap.getPixel(posX,posY);
        currentColor = pixelColor;
        if(colorListener != null) {
            colorListener.onColorPicked(pixelColor);
        }
    }

    /**
     * Recycles each bitmap that is still live; the isRecycled checks let this run more than once.
     */
    public void releaseBitmaps() {
        if(indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            indicatorBitmap.recycle();
        }

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(sourceBitmap == null) {
            return;
        }

        // A null source rect draws the whole bitmap stretched into imageRect. The loupe is drawn
        // last so it stays above the indicator.
        canvas.drawBitmap(sourceBitmap,null,imageRect,bitmapPaint);
        canvas.drawBitmap(indicatorBitmap,null,indicatorRect,bitmapPaint);
        drawLoupe(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing to do here, but returning true for DOWN is what makes the view receive
                // the following MOVE events.
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves before setBitmap's posted runnable has run are ignored.
                if(loupeDrawable == null) {
                    break;
                }
                // Keeps the indicator and loupe at the last point inside the image instead of
                // reading pixels outside it.
                if(!imageRect.contains(touchX,touchY)) {
                    touchX = lastX;
                    touchY = lastY;
                }
                // Translates the zoomed bitmap so the touched pixel lands at canvas point
                // (LOUPE_RADIUS, LOUPE_RADIUS). Touch x minus offsetX, times scale, gives the
                // source column; times ZOOM_FACTOR it gives the column in scaledBitmap.
                shaderMatrix.setTranslate(LOUPE_RADIUS - (touchX - offsetX) * ZOOM_FACTOR * scale,LOUPE_RADIUS - (touchY - offsetY) * ZOOM_FACTOR * scale);
                loupeDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
                centerIndicator(touchX,touchY);
                pickColorAt(touchX,touchY);

                // A touch in the top left quadrant moves the loupe to the top right corner,
                // keeping it clear of the finger there; elsewhere it sits at the top left.
                if(touchX < viewWidth/2 && touchY < viewHeight/2) {
                    loupeSide = 1;
                    loupeDrawable.setBounds(viewWidth - LOUPE_RADIUS * 2,0,viewWidth,LOUPE_RADIUS*2);
                } else {
                    loupeSide = 0;
                    loupeDrawable.setBounds(0,0,LOUPE_RADIUS*2,LOUPE_RADIUS * 2);
                }

                lastX = touchX;
                lastY = touchY;
                break;
        }
        invalidate();
        return true;
    }

    public void setBitmap(final Bitmap bitmap) {
        // Posted to the view's message queue, so the work runs later on the UI thread. The fit
        // below relies on viewWidth and viewHeight having been measured by then.
        post(new Runnable() {
            @Override
            public void run() {
                sourceBitmap = bitmap;
                final int viewCenterX = viewWidth /2,viewCenterY = viewHeight /2;
                indicatorRect.left = viewCenterX - indicatorSize /2;
                indicatorRect.top = viewCenterY - indicatorSize /2;
                indicatorRect.right = indicatorRect.left + indicatorSize;
                indicatorRect.bottom = indicatorRect.top + indicatorSize;

                int imageWidth = sourceBitmap.getWidth();
                int imageHeight = sourceBitmap.getHeight();
                float aspectRatio = 1.0f * imageWidth / imageHeight;
                float viewAspectRatio = 1.0f * viewWidth / viewHeight;

                float newImageWidth = viewWidth,newImageHeight = viewHeight;
                // Fits the image inside the view. A 1000x800 view (ratio 1.25) and a 2000x1000
                // image (ratio 2) keep width 1000 and get height 500, so offsetY is 150 and
                // imageRect spans 150 to 650 vertically. Equal ratios fill the view.
                if(aspectRatio > viewAspectRatio) {
                    newImageHeight = newImageWidth / aspectRatio;
                } else if(aspectRatio < viewAspectRatio) {
                    newImageWidth = newImageHeight * aspectRatio;
                }

                offsetX = (viewWidth - newImageWidth)/2.0f;
                offsetY = (viewHeight - newImageHeight)/2.0f;
                lastX = (int) offsetX;
                lastY = (int) offsetY;

                imageRect.left = (viewWidth - newImageWidth)/2.0f;
                imageRect.top = (viewHeight - newImageHeight)/2.0f;
                imageRect.right = imageRect.left + newImageWidth;
                imageRect.bottom = imageRect.top + newImageHeight;

                scale = imageWidth / imageRect.width();
                // Zoomed copy that the loupe samples through a BitmapShader; CLAMP repeats edge
                // pixels when the loupe looks past the image border.
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,sourceBitmap.getWidth() * ZOOM_FACTOR,sourceBitmap.getHeight() * ZOOM_FACTOR,true);

                BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
                loupeDrawable = new ShapeDrawable(new OvalShape());
                loupeDrawable.getPaint().setShader(shader);
                loupeDrawable.setBounds(0,0,LOUPE_RADIUS * 2,LOUPE_RADIUS * 2);

                shaderOffsetX = scaledBitmap.getWidth()/2;
                shaderOffsetY = scaledBitmap.getHeight()/2;

                // Starts the loupe on the image's center, matching the initial pick at the view
                // center below.
                shaderMatrix.setTranslate(LOUPE_RADIUS - shaderOffsetX,LOUPE_RADIUS - shaderOffsetY);
                loupeDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);

                pickColorAt(viewCenterX,viewCenterY);
                invalidate();
            }
        });

    }

    public void setColorChangeListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

}
