/*
 * Holds a list of stickers, draws them in list order and turns touches into select, drag,
 * rotate-and-scale and delete actions. Touch-down picks the topmost sticker whose delete handle,
 * rotate handle or content is hit and sets the mode. Move events then feed drag deltas or point
 * pairs to that sticker, and release resets the mode and reports a tap. Selection lives in
 * selectedSticker plus each sticker's own flag, and the ItemClickListener hears of selections and
 * removals. getBank exposes the live list that StickerDrawer reads when rendering the final image.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.xinlan.imageeditlibrary.editimage.utils.PointUtils;
import com.xinlan.imageeditlibrary.editimage.view.BitmapSticker;
import com.xinlan.imageeditlibrary.editimage.view.TextSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MixView extends View {
    /**
     * List order is z-order: onDraw paints from first to last, so the last sticker is on top, and
     * touch-down searches from last to first.
     */
    private List<Sticker> stickers = new ArrayList<Sticker>();
    private Sticker selectedSticker;
    private int stickerIndex;
    /**
     * Only one mode holds at a time; it is set on touch-down and cleared to MODE_NONE on release
     * or cancel.
     */
    private static int MODE_NONE = 0, MODE_DRAG = 1, MODE_DELETE = 2, MODE_ROTATE = 3;
    private int mode;
    private float downX, downY;
    private float lastX, lastY;
    private Context context;
    private Point tmpPoint = new Point(0, 0);
    private ItemClickListener listener;

    private boolean isPointInSticker(Sticker sticker, float x, float y) {
        tmpPoint.set((int) x, (int) y);
        // Undoes the sticker's rotation by turning the touch point by -rotation about the content
        // centre, so the unrotated content rect can be tested; Point stores ints, so (10.7, 5.9)
        // first becomes (10, 5).
        PointUtils.rotatePoint(tmpPoint, sticker.getContentRect().centerX(), sticker.getContentRect().centerY(), -sticker.getRotation());
        return sticker.getContentRect().contains(tmpPoint.x, tmpPoint.y);
    }

    // true when a touch lands on the sticker that was already selected
    boolean clickable = false;

    public void addBitmapSticker(Bitmap bitmap) {
        BitmapSticker bitmapSticker = new BitmapSticker(getContext());
        bitmapSticker.init(bitmap, this);

        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        // The new sticker is appended last and becomes selectedSticker, so it is drawn on top and
        // hit first.
        stickers.add(bitmapSticker);
        selectedSticker = bitmapSticker;
        invalidate();
        if (listener != null && selectedSticker != null) {
            listener.onStickerSelected(selectedSticker);
        }
    }

    public void addTextSticker(StickerInfo s) {
        TextSticker sticker = new TextSticker(context);
        sticker.setStickerInfo(s);
        // getWidth and getHeight are 0 before the view is laid out, so the sticker gets a real
        // parent size only if this runs after layout.
        sticker.setParentSize(getWidth(), getHeight());
        stickers.add(sticker);
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = sticker;
        invalidate();
        if (listener != null && selectedSticker != null) {
            listener.onStickerSelected(selectedSticker);
        }

    }

    public void clearStickers() {
        stickers.clear();
        invalidate();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MixView(Context context) {
        super(context);
        setContext(context);
    }


    public MixView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public MixView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }


    /**
     * Returns the live list, not a copy; changes made through it show on the next draw.
     */
    public List<Sticker> getBank() {
        return stickers;
    }


    public Bitmap getMixStickerBitmap() {
        // The result matches the view's size and is ARGB_8888 with a transparent background,
        // holding only the stickers.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The selection is cleared first, so the exported bitmap is drawn with no sticker
        // selected.
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        for (Sticker icon : stickers) {
            if (icon.getType() == Sticker.TYPE_BITMAP) {
                ((BitmapSticker) icon).draw(canvas);
            } else if (icon.getType() == Sticker.TYPE_TEXT) {
                ((TextSticker) icon).draw(canvas);
            }
        }
        canvas.save();
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        for (Sticker icon : stickers) {
            if (icon.getType() == Sticker.TYPE_BITMAP) {
                ((BitmapSticker) icon).draw(canvas);
            } else if (icon.getType() == Sticker.TYPE_TEXT) {
                ((TextSticker) icon).draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handled starts with the base View's result and is set true for any hit or move;
        // returning false from ACTION_DOWN stops Android from sending the rest of that gesture
        // here.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mode = MODE_NONE;
                // A release counts as a tap when it lies within 10 pixels of the down point on
                // both axes and the down hit an already selected sticker; for example, down at
                // (100,100) and up at (108,95) reports the selection again.
                if (Math.abs(x - downX) < 10f && Math.abs(y - downY) < 10f && clickable) {
                    if (selectedSticker != null && listener != null) {
                        listener.onStickerSelected(selectedSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downX = x;
                if (selectedSticker == null) {
                    clickable = false;
                }
                // Searches from the top. For each sticker the delete handle wins over the rotate
                // handle, which wins over the content, and the first hit ends the loop with i at
                // that index, or -1 if nothing was hit.
                int i = stickers.size() - 1;
                for (; i >= 0; i--) {
                    Sticker icon = stickers.get(i);
                    // The delete handle is tested on every sticker, selected or not; the actual
                    // removal happens after the loop.
                    if (icon.getDeleteRect().contains(x, y)) {
                        mode = MODE_DELETE;
                        handled = true;
                        break;
                    } else if (icon.getRotateRect().contains(x, y)) {
                        Log.e("MixView", "rotate000000");
                        if (selectedSticker != null) {
                            selectedSticker.setSelected(false);
                        }
                        selectedSticker = icon;
                        icon.setSelected(true);
                        mode = MODE_ROTATE;
                        lastX = x;
                        lastY = y;
                        handled = true;
                        if (listener != null && selectedSticker != null) {
                            listener.onStickerSelected(selectedSticker);
                        }
                        break;
                    } else if (isPointInSticker(icon, x, y)) {
                        if (selectedSticker != null && selectedSticker.isSelected() && icon.isSelected()) {
                            clickable = true;
                        } else {
                            clickable = false;
                        }
                        if (selectedSticker != null) {
                            selectedSticker.setSelected(false);
                        }
                        selectedSticker = icon;
                        icon.setSelected(true);
                        lastX = x;
                        lastY = y;
                        mode = MODE_DRAG;
                        handled = true;
                        if (listener != null && selectedSticker != null) {
                            listener.onStickerSelected(selectedSticker);
                        }
                        break;
                    }
                }
                // A touch that hit nothing clears the selection, and its release is no tap.
                if (!handled && selectedSticker != null && mode == MODE_NONE) {
                    selectedSticker.setSelected(false);
                    clickable = false;
                    mode = MODE_NONE;
                }
                // i is still the index of the sticker whose delete handle was hit, because the
                // loop broke there.
                if (i >= 0 && mode == MODE_DELETE) {
                    stickers.remove(i);
                    mode = MODE_NONE;
                    selectedSticker = null;
                    if (listener != null) {
                        listener.onStickerRemoved();
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A locked selected sticker ignores moves entirely, including the reordering
                // below.
                if (selectedSticker != null && selectedSticker.isLocked()) {
                    Log.d("MixView", "lock");
                    break;
                }
                // Each move swaps the selected sticker with the last one, so it draws on top and
                // is hit first; the two trade places, so [A, B, C] with A selected becomes [C, B,
                // A].
                if (stickers != null && stickers.size() > 1 && selectedSticker != null) {
                    int index = stickers.indexOf(selectedSticker);
                    Collections.swap(stickers, index, stickers.size() - 1);
                }
                if (mode == MODE_DRAG) {
                    // Deltas are measured from the previous move event, not from the down point:
                    // last (50,50) and now (53,48) give move(3, -2), and then last becomes
                    // (53,48).
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (selectedSticker != null) {
                        selectedSticker.move(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_ROTATE) {
                    if (selectedSticker != null) {
                        // The sticker receives both the previous and the current touch point and
                        // works out rotation and scale from them itself.
                        selectedSticker.rotateAndScale(lastX, lastY, x, y);
                    }
                    lastX = x;
                    lastY = y;
                }
                handled = true;
                break;
        }
        // Redraws after every event, whether or not anything changed.
        invalidate();
        return handled;
    }

    /**
     * onStickerSelected fires when a sticker is added, on each touch-down hit of a rotate handle
     * or content, and on a tap release; onStickerRemoved fires after a delete-handle hit removes a
     * sticker.
     */
    public interface ItemClickListener {
        void onStickerSelected(Sticker sticker);

        void onStickerRemoved();
    }

    public void setOnItemClick(ItemClickListener l) {
        this.listener = l;
    }

}
