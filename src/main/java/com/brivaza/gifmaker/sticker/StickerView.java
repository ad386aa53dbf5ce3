/*
 * Keeps an ordered list of stickers, draws them and turns touches into selection, dragging,
 * rotation, deletion, reordering, duplication and listener callbacks. List order is draw order, so
 * the last sticker sits on top and hit tests walk the list backward. In edit mode onDraw calls
 * each sticker's plain draw method; in preview mode it draws each one at currentPosition, which
 * setCurrentPosition updates, and touches are ignored. A down event chooses a mode and a sticker,
 * move events apply that mode, and up or cancel resets it and may report a tap. renderFrameAt and
 * getMixStickerBitmap draw the same list into a new view-sized bitmap.
 */
package com.brivaza.gifmaker.sticker;

import util.PreferenceUtils;
import com.xinlan.imageeditlibrary.editimage.utils.PointUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerView extends View {

    /**
     * Index 0 is drawn first and ends up at the bottom; getBank hands out this same list object.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private Context context;
    private static int MODE_NONE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_ROTATE = 3;
    private static int MODE_TOP = 4;
    private static int MODE_EDIT = 5;

    /**
     * The sticker that drags, rotations and taps act on; the add methods and onActionDown switch
     * it and clear the previous sticker's selected flag.
     */
    private Sticker selectedSticker;
    /**
     * Chosen on down, read on move, and reset to MODE_NONE on up or cancel.
     */
    private int mode;
    /**
     * Down position, compared with the up position in handleTap to reject touches that moved 10 px
     * or more.
     */
    private float downX;
    private float downY;
    /**
     * Previous touch position: drags translate by the difference from it, and rotation uses it as
     * the start point.
     */
    private float lastX;
    private float lastY;

    private OnStickerListener listener;
    /**
     * Reused by every isPointInSticker call, so hit tests share one mutable point.
     */
    private Point tempPoint = new Point(0, 0);
    private boolean previewMode;

    // 用于渲染预览
    private long currentPosition;

    public StickerView(Context context) {
        super(context);
        setContext(context);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    /**
     * A null bitmap is ignored; otherwise the new sticker is appended on top, becomes the
     * selection, and the listener is told.
     */
    public void addBitmapSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BitmapSticker sticker = new BitmapSticker(getContext());
        sticker.init(bitmap, this);
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        stickers.add(sticker);
        selectedSticker = sticker;
        invalidate();
        if (listener != null && selectedSticker != null) {
            listener.onStickerSelected(selectedSticker);
        }
    }

    /**
     * Same flow as addBitmapSticker, with no null check on path.
     */
    public void addGifSticker(String path) {
        GifSticker sticker = new GifSticker(getContext());
        sticker.loadGif(path, this);
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        stickers.add(sticker);
        selectedSticker = sticker;
        invalidate();
        if (listener != null && selectedSticker != null) {
            listener.onStickerSelected(selectedSticker);
        }
    }

    /**
     * If a TYPE_TEXT sticker already holds this very style object (reference comparison), it is
     * reselected and nothing is added; the listener is not notified on either path.
     */
    public void addTextSticker(TextStyle style) {
        boolean alreadyExists = false;
        for (Sticker s : stickers) {
            if (s.getType() == Sticker.TYPE_TEXT) {
                // The cast relies on every TYPE_TEXT sticker being a TextStickerItem.
                TextStickerItem item = (TextStickerItem) s;
                if (item.getStyle() == style) {
                    alreadyExists = true;
                    if (selectedSticker != null) {
                        selectedSticker.setSelected(false);
                    }
                    selectedSticker = item;
                    item.setSelected(true);
                    break;
                }
            }
        }
        if (alreadyExists) {
            invalidate();
            return;
        }
        // getWidth and getHeight are 0 before layout, so the canvas size passed here depends on
        // when this is called.
        TextStickerItem sticker = new TextStickerItem(context);
        sticker.setStyle(style);
        sticker.setCanvasSize(getWidth(), getHeight());
        stickers.add(sticker);

        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = sticker;
        invalidate();
    }

    public void clearStickers() {
        stickers.clear();
        invalidate();
    }

    /**
     * The top handle calls this with a newly constructed style object, so the reference search
     * cannot match there and a copy is always added, placed by copyWithOffset relative to src
     * using the view's size.
     */
    public void addTextStickerCopy(TextStickerItem src, TextStyle style) {
        boolean alreadyExists = false;
        for (Sticker s : stickers) {
            if (s.getType() == Sticker.TYPE_TEXT) {
                TextStickerItem item = (TextStickerItem) s;
                if (item.getStyle() == style) {
                    alreadyExists = true;
                    selectedSticker = item;
                    break;
                }
            }
        }
        if (alreadyExists) {
            invalidate();
            return;
        }
        TextStickerItem sticker = new TextStickerItem(context);
        sticker.setStyle(style);
        sticker.copyWithOffset(src, getWidth(), getHeight());
        stickers.add(sticker);

        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = sticker;
        invalidate();
    }

    /**
     * Returns the live list, so changes made by the caller change what this view draws and
     * hit-tests.
     */
    public List<Sticker> getBank() {
        return stickers;
    }

    /**
     * The bitmap is view-sized. Selection is cleared before drawing and is not restored
     * afterwards. Only TYPE_BITMAP and TYPE_TEXT stickers are drawn here.
     */
    public Bitmap getMixStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        for (Sticker sticker : stickers) {
            if (sticker.getType() == Sticker.TYPE_BITMAP) {
                ((BitmapSticker) sticker).draw(canvas);
            } else if (sticker.getType() == Sticker.TYPE_TEXT) {
                ((TextStickerItem) sticker).drawItem(canvas);
            }
        }
        canvas.save();
        return bitmap;
    }

    /**
     * Returns null when there are no stickers, so callers must handle that; otherwise each sticker
     * draws itself for the given time through its type-specific method.
     */
    public Bitmap renderFrameAt(long time) {
        if (stickers == null || stickers.size() == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (Sticker sticker : stickers) {
            if (sticker.getType() == Sticker.TYPE_BITMAP) {
                ((BitmapSticker) sticker).drawFrame(canvas, time);
            } else if (sticker.getType() == Sticker.TYPE_TEXT) {
                ((TextStickerItem) sticker).drawInTimeRange(canvas, time);
            } else if (sticker.getType() == Sticker.TYPE_GIF) {
                ((GifSticker) sticker).drawFrame(canvas, time);
            }
        }

        canvas.save();
        return bitmap;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (previewMode) {
            // 预览模式: 按当前时间绘制
            for (Sticker sticker : stickers) {
                if (sticker.getType() == Sticker.TYPE_BITMAP) {
                    ((BitmapSticker) sticker).drawFrame(canvas, currentPosition);
                } else if (sticker.getType() == Sticker.TYPE_TEXT) {
                    ((TextStickerItem) sticker).drawInTimeRange(canvas, currentPosition);
                } else if (sticker.getType() == Sticker.TYPE_GIF) {
                    ((GifSticker) sticker).drawFrame(canvas, currentPosition);
                }
            }
        } else {
            // 编辑模式
            for (Sticker sticker : stickers) {
                if (sticker.getType() == Sticker.TYPE_BITMAP) {
                    ((BitmapSticker) sticker).draw(canvas);
                } else if (sticker.getType() == Sticker.TYPE_TEXT) {
                    ((TextStickerItem) sticker).drawItem(canvas);
                } else if (sticker.getType() == Sticker.TYPE_GIF) {
                    ((GifSticker) sticker).draw(canvas);
                }
            }
        }
    }

    // 按下时该贴图已处于选中状态，抬起时才触发点击回调
    boolean tapArmed = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in preview mode leaves the gesture to other views.
        if (previewMode) return false;
        // The View result is the starting value that the down and move handlers may overwrite.
        boolean isHandled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isHandled = onActionDown(isHandled, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                isHandled = onActionMove(isHandled, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(x, y);
                break;
        }
        // Redraws after every event so selection, moves and deletions show at once.
        invalidate();
        return isHandled;
    }

    /**
     * A tap counts only if it lands inside the selected sticker's rotated border but not on a
     * handle, moved less than 10 px on each axis since down, and the sticker was already selected
     * at down time.
     */
    private boolean handleTap(float x, float y) {
        if (selectedSticker == null) return false;
        if (!isPointInSticker(selectedSticker, x, y)) return false;
        if (selectedSticker.getDeleteRect().contains(x, y)) return false;
        if (selectedSticker.getRotateRect().contains(x, y)) return false;
        if (selectedSticker.getTimeRect().contains(x, y)) return false;
        if (selectedSticker.getTopRect().contains(x, y)) return false;
        if (listener == null) return false;
        if (Math.abs(x - downX) < 10f && Math.abs(y - downY) < 10f && tapArmed) {
            listener.onStickerSelected(selectedSticker);
            return true;
        }
        return false;
    }

    /**
     * Rotates the touch point by the negative of the sticker's rotation around the border centre,
     * turning the test into a plain contains check on the unrotated border; coordinates are
     * truncated to ints first.
     */
    private boolean isPointInSticker(Sticker sticker, float x, float y) {
        tempPoint.set((int) x, (int) y);
        PointUtils.rotatePoint(tempPoint, sticker.getBorderRect().centerX(),
                sticker.getBorderRect().centerY(), -sticker.getRotation());
        return sticker.getBorderRect().contains(tempPoint.x, tempPoint.y);
    }

    /**
     * Runs for both up and cancel, so a cancelled gesture can still report a tap.
     */
    private boolean onActionUp(float x, float y) {
        mode = MODE_NONE;
        if (handleTap(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean onActionDown(boolean isHandled, float x, float y) {
        // A tap is disarmed on each new down and only re-armed when the body of an already
        // selected sticker is hit.
        tapArmed = false;
        this.downX = x;
        this.downY = y;
        // Walking from the end tests the topmost sticker first, so where stickers overlap the
        // touch goes to the one drawn last.
        Sticker touchedSticker = null;
        // Handles are tested per sticker in this order: delete, rotate, top, time, then body.
        for (int i = this.stickers.size() - 1; i >= 0; --i) {
            Sticker sticker = stickers.get(i);
            if (sticker.getDeleteRect().contains(x, y)) {
                touchedSticker = sticker;
                mode = MODE_DELETE;
                isHandled = true;
                break;
            } else if (sticker.getRotateRect().contains(x, y)) {
                if (selectedSticker != null) {
                    selectedSticker.setSelected(false);
                }
                selectedSticker = sticker;
                touchedSticker = sticker;
                sticker.setSelected(true);
                mode = MODE_ROTATE;
                // Storing the down point gives the first move event a start point for rotate.
                lastX = x;
                lastY = y;
                isHandled = true;
                break;
            } else if (sticker.getTopRect().contains(x, y)) {
                // Text stickers are duplicated instead of being raised; this path leaves mode and
                // touchedSticker as they were.
                if (sticker.getType() == Sticker.TYPE_TEXT) {
                    TextStickerItem item = (TextStickerItem) sticker;
                    addTextStickerCopy(item, new TextStyle(item.getStyle()));
                } else {
                    // The hint toast is limited to three showings by a counter kept in
                    // preferences.
                    int guideCount = PreferenceUtils.getInt("guide_sticker_top", 0);
                    if (guideCount < 3) {
                        Toast toast = Toast.makeText(context, "点击置顶按钮，当前贴图上浮至最上层", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        PreferenceUtils.putInt("guide_sticker_top", guideCount + 1);
                    }
                    if (selectedSticker != null) {
                        selectedSticker.setSelected(false);
                    }
                    selectedSticker = sticker;
                    touchedSticker = sticker;
                    sticker.setSelected(true);
                    mode = MODE_TOP;

                    if (stickers != null && stickers.size() > 1 && selectedSticker != null) {
                        int curIndex = stickers.indexOf(selectedSticker);
                        // This is a swap, not a move: with [A, B, C] and the top handle on A, the
                        // list becomes [C, B, A], so C drops to the bottom.
                        Collections.swap(stickers, curIndex, stickers.size() - 1);
                    }
                }
                isHandled = true;
                break;
            } else if (sticker.getTimeRect().contains(x, y)) {
                if (selectedSticker != null) {
                    selectedSticker.setSelected(false);
                }
                selectedSticker = sticker;
                touchedSticker = sticker;
                sticker.setSelected(true);
                // The edit callback fires on down, not on up.
                mode = MODE_EDIT;
                if (listener != null && selectedSticker != null) {
                    listener.onStickerEdit(selectedSticker);
                }
                isHandled = true;
                break;
            } else {
                if (isPointInSticker(sticker, x, y)) {
                    // Both flags are true only when the touched sticker was already the selection,
                    // which is what lets handleTap report a tap later.
                    if (selectedSticker != null && selectedSticker.isSelected() && sticker.isSelected()) {
                        tapArmed = true;
                    } else {
                        tapArmed = false;
                    }

                    if (selectedSticker != null) {
                        selectedSticker.setSelected(false);
                    }
                    selectedSticker = sticker;
                    touchedSticker = sticker;
                    sticker.setSelected(true);
                    lastX = x;
                    lastY = y;
                    mode = MODE_DRAG;
                    isHandled = true;
                    break;
                }
            }
        }
        // A down that hit nothing clears the current selection flag, though selectedSticker itself
        // keeps pointing at that sticker.
        if (!isHandled && selectedSticker != null && mode == MODE_NONE) {
            selectedSticker.setSelected(false);
        }
        // Deletion happens after the loop, and selectedSticker becomes null whichever sticker was
        // selected before.
        if (touchedSticker != null && mode == MODE_DELETE) {
            stickers.remove(touchedSticker);
            mode = MODE_NONE;
            selectedSticker = null;
            isHandled = true;
            if (listener != null) {
                listener.onStickerRemoved();
            }
        }
        return isHandled;
    }

    private boolean onActionMove(boolean isHandled, float x, float y) {
        // A locked selection makes every move a no-op.
        if (selectedSticker != null && selectedSticker.isLocked()) return false;
        if (mode == MODE_DRAG) {
            float dx = x - lastX;
            float dy = y - lastY;
            if (selectedSticker != null) {
                selectedSticker.translate(dx, dy);
            }
            lastX = x;
            lastY = y;
        } else if (mode == MODE_ROTATE) {
            if (selectedSticker != null) {
                selectedSticker.rotate(lastX, lastY, x, y);
            }
            lastX = x;
            lastY = y;
        }
        // Any move that gets this far counts as handled, including those with no active mode.
        isHandled = true;
        return isHandled;
    }

    /**
     * Invalidates so preview mode redraws at the new time.
     */
    public void setCurrentPosition(long newPos) {
        this.currentPosition = newPos;
        invalidate();
    }

    public void setOnItemClick(OnStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate; the next redraw picks up the new mode.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * onStickerRemoved fires after a delete, onStickerEdit on a time-handle down, and
     * onStickerSelected after a bitmap or gif is added and on a tap.
     */
    public interface OnStickerListener {
        void onStickerRemoved();

        void onStickerEdit(Sticker sticker);

        void onStickerSelected(Sticker sticker);
    }
}
