package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.task.BaseImageTask;
import com.xinlan.imageeditlibrary.editimage.view.BitmapSticker;
import com.xinlan.imageeditlibrary.editimage.view.TextSticker;

import java.util.List;

/**
 * Draws MixView's stickers into the final image. setMixView and setCallback must be called before
 * the task runs, because handleImage and onPostResult use them without checks.
 */
public class StickerDrawer extends BaseImageTask {
    private BitmapCallback callback;
    private MixView mixView;

    public StickerDrawer(EditImageActivity activity) {
        super(activity);
    }

    // moves and scales the canvas to where the matrix places the image
    private void moveCanvas(Canvas canvas, Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // Only translation and scale are used, and translation is truncated. For example, an
        // MTRANS_X of 12.7 shifts the canvas by 12.
        int xPadding = (int) matrixValues[Matrix.MTRANS_X];
        int yPadding = (int) matrixValues[Matrix.MTRANS_Y];
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        canvas.save();
        canvas.translate(xPadding, yPadding);
        canvas.scale(scaleX, scaleY);
    }

    @Override
    public void handleImage(Canvas canvas, Matrix matrix) {
        boolean canvasChanged = false;
        List<Sticker> stickers = mixView.getBank();
        for (Sticker icon : stickers) {
            icon.setSelected(false);
            // Bitmap stickers take the image matrix into their own matrix, which changes the
            // sticker, and draw on the unmoved canvas. Text stickers instead draw on a canvas
            // moved for them, once per run of text stickers.
            if (icon.getType() == Sticker.TYPE_BITMAP) {
                if (canvasChanged) {
                    canvas.restore();
                    canvasChanged = false;
                }
                ((BitmapSticker) icon).matrix.postConcat(matrix);
                ((BitmapSticker) icon).draw(canvas);
            } else if (icon.getType() == Sticker.TYPE_TEXT) {
                if (!canvasChanged) {
                    moveCanvas(canvas, matrix);
                    canvasChanged = true;
                }
                ((TextSticker) icon).drawResult(canvas);
            }
        }
        // Pairs the restore with the last save made in moveCanvas.
        if (canvasChanged) {
            canvas.restore();
        }

    }

    public void setMixView(MixView mixView) {
        this.mixView = mixView;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPostResult(Bitmap finalBitmap) {
        // Stickers are cleared before the callback receives the merged bitmap.
        mixView.clearStickers();
        callback.onBitmapReady(finalBitmap);
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
