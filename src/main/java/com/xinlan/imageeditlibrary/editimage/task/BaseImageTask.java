package com.xinlan.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * An editing step of EditImageActivity: handleImage draws onto a canvas over the image, given the
 * matrix that places the image on screen, and onPostResult receives the finished bitmap.
 */
public abstract class BaseImageTask {
    protected EditImageActivity activity;

    public BaseImageTask(EditImageActivity activity) {
        this.activity = activity;
    }

    public abstract void handleImage(Canvas canvas, Matrix matrix);

    public abstract void onPostResult(Bitmap result);
}
