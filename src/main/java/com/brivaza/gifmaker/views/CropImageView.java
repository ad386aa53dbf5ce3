/*
 * Interactive crop frame drawn over an image area. setOriginalSize fits the image's size into the
 * measured view, which produces imageRect and imageBounds and resets cropRect to them. Touches
 * hit-test the corner and edge handle rectangles, then either translate cropRect (move mode) or
 * drag one of its sides (resize mode). Each step is first snapshotted in previousCropRect so it
 * can be clamped or undone, keeping the frame inside imageBounds and at least handleSize on each
 * side. With a positive ratio, resizing holds width/height to it. draw paints shade, border,
 * thirds grid and marks, and moves the handle rectangles the next touch is tested against.
 */
package com.brivaza.gifmaker.views;

import util.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.utils.PaintUtil;

public class CropImageView extends View {

    /**
     * Touch gesture states: NONE ignores moves, MOVE translates the frame, RESIZE drags the side
     * or corner named by selectedControl.
     */
    private static int MODE_NONE = 1;
    private static int MODE_MOVE = 2;
    private static int MODE_RESIZE = 3;

    private int mode = MODE_NONE;
    /**
     * Handle code from hitTestHandle: 1 to 4 are the top-left, top-right, bottom-left and
     * bottom-right corners, 5 to 8 the left, right, top and bottom edges. It keeps its value after
     * a gesture ends and is only read in resize mode.
     */
    private int selectedControl;
    /**
     * Position of the previous touch event; move mode turns the difference from it into the
     * frame's offset.
     */
    private float lastTouchX;
    private float lastTouchY;

    private Paint edgePaint, cornerPaint, gridPaint, maskPaint;
    /**
     * Side length in pixels of each square handle hit area, and also the smallest width and height
     * the frame may have; init replaces this default with 60 dp converted to pixels.
     */
    private int handleSize = 60;

    private Context context;

    private RectF shadeTop = new RectF(); // top rect
    private RectF shadeLeft = new RectF();// left rect
    private RectF shadeRight = new RectF();// right rect
    private RectF shadeBottom = new RectF();// bottom rect

    /**
     * Frame in view coordinates that every touch step edits and every draw reads.
     */
    private RectF cropRect = new RectF(); // Cropped area
    /**
     * Area the frame is kept inside while moving and resizing.
     */
    private RectF imageBounds = new RectF(); // Bitmap coverage area
    /**
     * Stays null until setOriginalSize runs; reset and setRatio return early on null, and the
     * scale getters need it set.
     */
    private RectF imageRect = null; // Bitmap coverage original rect
    /**
     * Snapshot taken before each resize or move step so the step can be undone or clamped.
     */
    private RectF previousCropRect = new RectF();

    /**
     * Touch target rectangles, each handleSize square; the corner ones are moved in draw and the
     * edge ones in drawEdgeMarks, so hits are tested against the most recently drawn frame.
     */
    private RectF cornerHandleTopLeft, cornerHandleTopRight, cornerHandleBottomLeft, cornerHandleBottomRight;    //Four frame corners
    private RectF edgeHandleLeft, edgeHandleRight, edgeHandleTop, edgeHandleBottom;   //Four frame edge handles

    private Path cornerPathTopLeft;
    private Path cornerPathTopRight;
    private Path cornerPathBottomLeft;
    private Path cornerPathBottomRight;

    private Path edgeMarkPathLeft;
    private Path edgeMarkPathRight;
    private Path edgeMarkPathTop;
    private Path edgeMarkPathBottom;

    /**
     * Width divided by height the frame is held to while resizing; any negative value means free
     * resizing, and setRatio uses -1 for it.
     */
    private float ratio = -1;//crop ratio
    private int frameColor = Color.WHITE;
    /**
     * Semi-transparent black that drawMask fills over the whole view.
     */
    private int shadeColor = 0x99000000;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors: converts handleSize to pixels, creates the handle
     * rectangles and reusable paths, and sets up three stroke paints in frameColor, a 1 dp one for
     * border and grid and 3 dp ones for corner and edge marks, the edge one with round caps.
     */
    private void init(Context context) {
        handleSize = DisplayUtils.dpToPx(60);
        this.context = context;
        // Paint from the image-edit library that drawShade uses for the four rectangles outside
        // the frame.
        maskPaint = PaintUtil.newBackgroundPaint(context);

        // Placed at the view origin until the first draw moves them.
        cornerHandleTopLeft = new RectF(0, 0, handleSize, handleSize);
        cornerHandleTopRight = new RectF(cornerHandleTopLeft);
        cornerHandleBottomLeft = new RectF(cornerHandleTopLeft);
        cornerHandleBottomRight = new RectF(cornerHandleTopLeft);
        cornerPathTopLeft = new Path();
        cornerPathTopRight = new Path();
        cornerPathBottomLeft = new Path();
        cornerPathBottomRight = new Path();

        edgeMarkPathLeft = new Path();
        edgeMarkPathRight = new Path();
        edgeMarkPathTop = new Path();
        edgeMarkPathBottom = new Path();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setColor(frameColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setDither(true);
        cornerPaint.setColor(frameColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(DisplayUtils.dpToPx(3));

        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setDither(true);
        edgePaint.setColor(frameColor);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        edgePaint.setStrokeCap(Paint.Cap.ROUND);

        edgeHandleLeft = new RectF(0, 0, handleSize, handleSize);
        edgeHandleRight = new RectF(edgeHandleLeft);
        edgeHandleTop = new RectF(edgeHandleLeft);
        edgeHandleBottom = new RectF(edgeHandleLeft);
    }

    /**
     * Returns the handle code under the point, or -1 for none. Corners are tested before edges, so
     * where a corner and an edge rectangle overlap, as on a small frame, the corner wins.
     */
    private int hitTestHandle(float x, float y) {
        int hitHandle;

        if (cornerHandleTopLeft.contains(x, y))
            hitHandle = 1;
        else if (cornerHandleTopRight.contains(x, y))
            hitHandle = 2;
        else if (cornerHandleBottomLeft.contains(x, y))
            hitHandle = 3;
        else if (cornerHandleBottomRight.contains(x, y))
            hitHandle = 4;
        else if (edgeHandleLeft.contains(x, y))
            hitHandle = 5;
        else if (edgeHandleRight.contains(x, y))
            hitHandle = 6;
        else if (edgeHandleTop.contains(x, y))
            hitHandle = 7;
        else if (edgeHandleBottom.contains(x, y))
            hitHandle = 8;
        else
            hitHandle = -1;

        return hitHandle;
    }

    /**
     * Centres the largest rectangle of the given width/height ratio inside imageRect and makes it
     * the frame. With imageRect 400x300 (ratio 1.33) and ratio 1 the height is kept: dstWidth 300,
     * deltaX -100, so left and right each move in by 50, giving a 300x300 square. With ratio 2 the
     * width is kept, dstHeight 200, and top and bottom each move in by 50.
     */
    private void adjustRectToRatio(float ratio) {
        // 按输入的比例调整出合适的矩形选择框
        RectF resultRectF = new RectF();

        float originalWidth = imageRect.width();
        float originalHeight = imageRect.height();
        float originalRatio = 1.f * originalWidth / originalHeight;

        float dstWidth, dstHeight;
        if (ratio > originalRatio) {
            // 输入比例>原比例（原高会有多余），以原宽为准
            dstWidth = originalWidth;
            dstHeight = dstWidth / ratio;
        } else if (ratio < originalRatio) {
            // 输入比例<原比例（原宽会有多余），以原高为准
            dstHeight = originalHeight;
            dstWidth = dstHeight * ratio;
        } else {
            // 比例相同，取整个原图
            dstWidth = originalWidth;
            dstHeight = originalHeight;
        }

        // The deltas are zero or negative, shrinking the rectangle equally on both sides so the
        // result stays centred.
        float deltaX = dstWidth - originalWidth;
        float deltaY = dstHeight - originalHeight;

        float left = imageRect.left - (deltaX / 2);
        float right = imageRect.right + (deltaX / 2);
        float top = imageRect.top - (deltaY / 2);
        float bottom = imageRect.bottom + (deltaY / 2);
        resultRectF.set(left, top, right, bottom);
        cropRect.set(resultRectF);
    }

    /**
     * The draw helpers only append moveTo and lineTo to these paths, so they must be emptied every
     * frame or segments from earlier frames would be drawn again.
     */
    private void resetMarkPaths() {
        edgeMarkPathLeft.reset();
        edgeMarkPathRight.reset();
        edgeMarkPathTop.reset();
        edgeMarkPathBottom.reset();

        cornerPathTopLeft.reset();
        cornerPathTopRight.reset();
        cornerPathBottomLeft.reset();
        cornerPathBottomRight.reset();
    }

    /**
     * Moves the selected side or corner to the touch point, then, for a fixed ratio, recomputes
     * the other dimension so width/height equals ratio. A result outside imageBounds or smaller
     * than handleSize in either dimension is dropped by restoring the snapshot, so the frame stops
     * instead of sliding along a border.
     */
    private void resizeWithRatio(float localX, float localY) {
        previousCropRect.set(cropRect);
        dragEdge(localX, localY);
        // Free ratio: clampToBounds trims the frame to the image instead of rejecting the whole
        // step.
        if (ratio < 0) { //Free Ratio
            clampToBounds();
            invalidate();
            return;
        }
        // Width and height after the drag, read by the edge cases 5 to 8.
        float _w = cropRect.width();
        float _h = cropRect.height();
        float l = cropRect.left;
        float t = cropRect.top;
        float r = cropRect.right;
        float b = cropRect.bottom;
        switch (selectedControl) {
            // Corner drag: whichever dimension changed by the larger factor is rebuilt from the
            // other, keeping the opposite corner fixed. With ratio 1 and a 200x200 frame dragged
            // to 260x220, the width factor 1.3 beats 1.1, so left becomes right - 220 and the
            // frame is 220x220.
            case 1:
                if (cropRect.width() / previousCropRect.width()
                        >
                        cropRect.height() / previousCropRect.height()) {
                    cropRect.left = cropRect.right - (cropRect.bottom - cropRect.top) * ratio;
                } else {
                    cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
                }
                break;
            case 2:
                if (cropRect.width() / previousCropRect.width()
                        >
                        cropRect.height() / previousCropRect.height()) {
                    cropRect.right = cropRect.left + (cropRect.bottom - cropRect.top) * ratio;
                } else {
                    cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
                }
                break;
            case 3:
                if (cropRect.width() / previousCropRect.width()
                        >
                        cropRect.height() / previousCropRect.height()) {
                    cropRect.left = cropRect.right - (cropRect.bottom - cropRect.top) * ratio;
                } else {
                    cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
                }
                break;
            case 4:
                if (cropRect.width() / previousCropRect.width()
                        >
                        cropRect.height() / previousCropRect.height()) {
                    cropRect.right = cropRect.left + (cropRect.bottom - cropRect.top) * ratio;
                } else {
                    cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
                }
                break;
            // Side edge drag: the new width sets the height, spread evenly above and below. With
            // ratio 2 and a 200x100 frame widened to 300, deltaPixY is (150 - 100) / 2 = 25, so
            // top rises 25, bottom drops 25 and the height becomes 150.
            case 5:
            case 6: {
                float deltaPixY = (_w / ratio - _h) / 2;
                cropRect.top = t - deltaPixY;
                cropRect.bottom = b + deltaPixY;
            }
            break;

            // Top or bottom drag: the new height sets the width, spread evenly left and right by
            // the same arithmetic.
            case 7:
            case 8: {
                float deltaPixX = (_h * ratio - _w) / 2;
                cropRect.left = l - deltaPixX;
                cropRect.right = r + deltaPixX;
            }
            break;

        }
        // A side dragged past its opposite side gives a negative width or height, which is below
        // handleSize, so that step is undone here as well.
        if (cropRect.left < imageBounds.left ||
                cropRect.right > imageBounds.right ||
                cropRect.top < imageBounds.top ||
                cropRect.bottom > imageBounds.bottom ||
                cropRect.width() < handleSize ||
                cropRect.height() < handleSize) {
            cropRect.set(previousCropRect);
        }
        invalidate();
    }

    /**
     * Translates the frame by the finger's delta, then shifts it back by however far any side
     * overshoots imageBounds, so its size is kept and it slides along the border. A frame with
     * left 10 moved by -30 against bounds starting at 0 first reaches left -20, then max_dX of 20
     * puts it at 0.
     */
    private void moveCrop(float diffX, float diffY) {
        previousCropRect.set(cropRect);
        offsetRect(cropRect, diffX, diffY);
        float max_dX = imageBounds.left - cropRect.left;
        if (max_dX > 0)
            offsetRect(cropRect, max_dX, 0);
        float min_dX = imageBounds.right - cropRect.right;
        if (min_dX < 0)
            offsetRect(cropRect, min_dX, 0);
        float dY = imageBounds.top - cropRect.top;
        if (dY > 0)
            offsetRect(cropRect, 0, dY);
        float min_dY = imageBounds.bottom - cropRect.bottom;
        if (min_dY < 0)
            offsetRect(cropRect, 0, min_dY);
        invalidate();
    }

    /**
     * Same effect as RectF.offset, written out on the four fields.
     */
    private static final void offsetRect(RectF rectf, float dx, float dy) {
        rectf.left += dx;
        rectf.right += dx;
        rectf.top += dy;
        rectf.bottom += dy;
    }

    /**
     * Fills the whole canvas with shadeColor, then draws imageBounds with a new SRC_OUT paint,
     * whose output Porter-Duff rules scale by how transparent the shade beneath already is. This
     * local paint hides the maskPaint field, which drawShade uses.
     */
    private void drawMask(Canvas canvas) {
        //draw shade color
        canvas.save();

        canvas.drawColor(shadeColor);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawRect(imageBounds, maskPaint);
        maskPaint.setXfermode(null);

        canvas.restore();
    }

    //Dragging edges for scaling
    private void dragEdge(float localX, float localY) {
        // Writes only the sides that belong to the selected handle and leaves the others as they
        // were; a code outside 1 to 8 changes nothing. No bounds or size checks happen here.
        switch (selectedControl) {
            case 1:
                cropRect.left = localX;
                cropRect.top = localY;
                break;
            case 2:
                cropRect.right = localX;
                cropRect.top = localY;
                break;
            case 3:
                cropRect.left = localX;
                cropRect.bottom = localY;
                break;
            case 4:
                cropRect.right = localX;
                cropRect.bottom = localY;
                break;
            case 5:
                cropRect.left = localX;
                break;
            case 6:
                cropRect.right = localX;
                break;
            case 7:
                cropRect.top = localY;
                break;
            case 8:
                cropRect.bottom = localY;
                break;
        }
    }

    /**
     * Undoes the change to any dimension that fell below handleSize by restoring both of its sides
     * from the snapshot, then trims each side to imageBounds. Dragging the left edge past the
     * right one gives a negative width, so the horizontal change is undone.
     */
    private void clampToBounds() {
        if (cropRect.width() < handleSize) {
            cropRect.left = previousCropRect.left;
            cropRect.right = previousCropRect.right;
        }
        if (cropRect.height() < handleSize) {
            cropRect.top = previousCropRect.top;
            cropRect.bottom = previousCropRect.bottom;
        }
        if (cropRect.left < imageBounds.left)
            cropRect.left = imageBounds.left;
        if (cropRect.right > imageBounds.right)
            cropRect.right = imageBounds.right;
        if (cropRect.top < imageBounds.top)
            cropRect.top = imageBounds.top;
        if (cropRect.bottom > imageBounds.bottom)
            cropRect.bottom = imageBounds.bottom;
    }

    /**
     * Painted after super.draw, so it lies over the view's background and content. Order matters:
     * shade first, then border, thirds grid, corner marks and edge marks on top. The corner hit
     * rectangles are refreshed last, each centred on its corner with half of handleSize on every
     * side.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Skipped until layout has given the view a size.
        if (w > 0 && h > 0) {
            drawMask(canvas);

            resetMarkPaths();

            drawShade(canvas, w, h);

            //Border
            canvas.drawRect(cropRect, gridPaint);

            drawGrid(canvas);
            drawCornerMarks(canvas);
            drawEdgeMarks(canvas);

            int divHandleSize = handleSize >> 1;

            float ll = cropRect.left;
            float tt = cropRect.top;
            float rr = cropRect.right;
            float bb = cropRect.bottom;

            cornerHandleTopLeft.set(ll - divHandleSize, tt - divHandleSize, ll + divHandleSize, tt + divHandleSize);
            cornerHandleTopRight.set(rr - divHandleSize, tt - divHandleSize, rr + divHandleSize, tt + divHandleSize);
            cornerHandleBottomLeft.set(ll - divHandleSize, bb - divHandleSize, ll + divHandleSize, bb + divHandleSize);
            cornerHandleBottomRight.set(rr - divHandleSize, bb - divHandleSize, rr + divHandleSize, bb + divHandleSize);
        }
    }

    /**
     * Four rectangles around the frame: full-width strips above and below it and side strips
     * spanning only its height, so none of them overlap.
     */
    private void drawShade(Canvas canvas, int w, int h) {
        //shade area
        shadeTop.set(0, 0, w, cropRect.top);

        shadeLeft.set(0, cropRect.top, cropRect.left, cropRect.bottom);

        shadeRight.set(cropRect.right, cropRect.top, w, cropRect.bottom);

        shadeBottom.set(0, cropRect.bottom, w, h);

        canvas.drawRect(shadeTop, maskPaint);
        canvas.drawRect(shadeLeft, maskPaint);
        canvas.drawRect(shadeRight, maskPaint);
        canvas.drawRect(shadeBottom, maskPaint);
    }

    /**
     * Draws a mark of length handleSize centred on each side's midpoint and moves the edge hit
     * rectangles there; offsetTo keeps their handleSize size, so subtracting arm centres each one
     * on its midpoint.
     */
    private void drawEdgeMarks(Canvas canvas) {
        int arm = (handleSize >> 1);
        // The centre is cast to int, so for positive coordinates marks and edge handles can sit up
        // to a pixel left of or above the exact middle.
        int centerX = (int) (cropRect.left + cropRect.width() / 2);
        int centerY = (int) (cropRect.top + cropRect.height() / 2);

        float verticalStartY = centerY - arm;
        float verticalEndY = centerY + arm;
        //Left edge mark
        edgeMarkPathLeft.moveTo(cropRect.left, verticalStartY);
        edgeMarkPathLeft.lineTo(cropRect.left, verticalEndY);
        //Right edge marks
        edgeMarkPathRight.moveTo(cropRect.right, verticalStartY);
        edgeMarkPathRight.lineTo(cropRect.right, verticalEndY);

        float horizontalStartX = centerX - arm;
        float horizontalEndX = centerX + arm;
        //Top edge marks
        edgeMarkPathTop.moveTo(horizontalStartX, cropRect.top);
        edgeMarkPathTop.lineTo(horizontalEndX, cropRect.top);
        //Bottom edge marks
        edgeMarkPathBottom.moveTo(horizontalStartX, cropRect.bottom);
        edgeMarkPathBottom.lineTo(horizontalEndX, cropRect.bottom);
        //Draw four lines
        canvas.drawPath(edgeMarkPathLeft, edgePaint);
        canvas.drawPath(edgeMarkPathRight, edgePaint);
        canvas.drawPath(edgeMarkPathTop, edgePaint);
        canvas.drawPath(edgeMarkPathBottom, edgePaint);

        edgeHandleLeft.offsetTo(cropRect.left - arm, verticalStartY);
        edgeHandleRight.offsetTo(cropRect.right - arm, verticalStartY);
        edgeHandleTop.offsetTo(horizontalStartX, cropRect.top - arm);
        edgeHandleBottom.offsetTo(horizontalStartX, cropRect.bottom - arm);
    }

    /**
     * Each corner mark is an L whose two arms, half of handleSize long, run from the corner along
     * the two sides.
     */
    private void drawCornerMarks(Canvas canvas) {
        int arm = (handleSize >> 1);
        final float l = cropRect.left;
        final float t = cropRect.top;
        final float r = cropRect.right;
        final float b = cropRect.bottom;
        //Four corner marks
        cornerPathTopLeft.moveTo(l + arm, t);
        cornerPathTopLeft.lineTo(l, t);
        cornerPathTopLeft.lineTo(l, t + arm);

        cornerPathTopRight.moveTo(r - arm, t);
        cornerPathTopRight.lineTo(r, t);
        cornerPathTopRight.lineTo(r, t + arm);

        cornerPathBottomLeft.moveTo(l + arm, b);
        cornerPathBottomLeft.lineTo(l, b);
        cornerPathBottomLeft.lineTo(l, b - arm);

        cornerPathBottomRight.moveTo(r - arm, b);
        cornerPathBottomRight.lineTo(r, b);
        cornerPathBottomRight.lineTo(r, b - arm);
        //Draw four marks
        canvas.drawPath(cornerPathTopLeft, cornerPaint);
        canvas.drawPath(cornerPathTopRight, cornerPaint);
        canvas.drawPath(cornerPathBottomLeft, cornerPaint);
        canvas.drawPath(cornerPathBottomRight, cornerPaint);
    }

    /**
     * Two vertical and two horizontal lines split the frame into thirds; for a frame from left 0
     * to right 300 the vertical lines fall at 100 and 200.
     */
    private void drawGrid(Canvas canvas) {
        final float right = cropRect.right;
        final float left = cropRect.left;
        final float off_d = 3;
        final float bottom = cropRect.bottom;
        final float top = cropRect.top;
        float length = (right - left) / off_d;
        canvas.drawLine(left + length, top, left + length, bottom, gridPaint);
        canvas.drawLine(cropRect.left + 2 * length, cropRect.top, cropRect.left + 2 * length, cropRect.bottom, gridPaint);

        length = (bottom - top) / off_d;
        canvas.drawLine(cropRect.left, cropRect.top + length, cropRect.right, cropRect.top + length, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + 2 * length, cropRect.right, cropRect.top + 2 * length, gridPaint);
    }

    /**
     * Puts the frame back over the whole image and does nothing before setOriginalSize; ratio is
     * left unchanged, so later resizes still follow it.
     */
    public void reset() {
        if (imageRect == null)
            return;
        cropRect.set(imageRect);
        invalidate();
    }

    //Get the current crop area
    public RectF getCropRect() {
        // Returns a copy in view coordinates, so callers cannot move the frame through it.
        return new RectF(cropRect);
    }

    //Get height zoom ratio
    public float getHeightScale() {
        // How much the frame's height must be scaled to fill the image area, e.g. 810 / 405 = 2
        // when the frame is half as tall; setOriginalSize must have run first.
        return 1.0f * imageRect.height() / cropRect.height();
    }

    //Get width zoom ratio
    public float getWidthScale() {
        // Same as getHeightScale, but for widths.
        return 1.0f * imageRect.width() / cropRect.width();
    }

    /**
     * Monitoring Touch Events
     **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super's result is kept, so a press that hits neither a handle nor the frame returns
        // whatever View decided; returning false on ACTION_DOWN means the rest of that gesture is
        // not delivered here.
        boolean isHandled = super.onTouchEvent(event);

        final int action = event.getAction();
        final float localX = event.getX();
        final float localY = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the frame, so a press on a mark inside the frame
                // resizes rather than moves.
                int hitControl = hitTestHandle(localX, localY);
                if (hitControl > 0) {
                    isHandled = true;
                    selectedControl = hitControl;
                    mode = MODE_RESIZE;
                } else if (cropRect.contains(localX, localY)) {
                    isHandled = true;
                    mode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("CropImageView", "selectedControllerCicle:" + selectedControl);
                // Resize uses the absolute touch point, so the grabbed side jumps to the finger;
                // move uses the change since the previous event.
                if (mode == MODE_RESIZE) {
                    resizeWithRatio(localX, localY);
                } else if (mode == MODE_MOVE) {
                    final float diffX = localX - lastTouchX;
                    final float diffY = localY - lastTouchY;
                    moveCrop(diffX, diffY);
                }
                break;
            case MotionEvent.ACTION_UP:
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }

        // Updated on every event, including ACTION_DOWN, so the first move's delta is measured
        // from the press point.
        lastTouchX = localX;
        lastTouchY = localY;

        return isHandled;
    }

    /**
     * Fits an image of the given size inside the view without distortion and centres it; the view
     * must already be measured, since the sizes come from getMeasuredWidth and getMeasuredHeight.
     * For a 1080x1920 view and a 640x480 image, ir 1.33 exceeds vr 0.5625, so the image spans the
     * width at 1080x810 with sy 555, giving imageRect (0, 555, 1080, 1365). Bounds and frame are
     * both reset to it.
     */
    public void setOriginalSize(Size size) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float vr = (w * 1f) / h;
        float ir = (size.getWidth() * 1.f) / size.getHeight();
        float rw, rh;
        if (ir > vr) {
            rw = w;
            rh = w / ir;
        } else if (ir < vr) {
            rh = h;
            rw = h * ir;
        } else {
            rw = w;
            rh = h;
        }

        final float sx = (w - rw) / 2;
        final float sy = (h - rh) / 2;
        imageRect = new RectF(sx, sy, sx + rw, sy + rh);
        imageBounds.set(imageRect);
        cropRect.set(imageRect);
        invalidate();
    }

    //Set crop ratio
    public void setRatio(float ratio) {
        // Ignored before setOriginalSize. -1 frees the ratio and selects the whole image; other
        // values select the largest centred rectangle of that ratio.
        if (imageRect == null)
            return;
        this.ratio = ratio;
        if (ratio == -1) {
            cropRect.set(imageRect);
        } else {
            adjustRectToRatio(this.ratio);
        }
        invalidate();
    }
}
