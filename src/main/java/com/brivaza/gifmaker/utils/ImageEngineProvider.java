/*
 * Supplies the gallery picker with a Glide-based image loader, handed out as one shared instance.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The gallery picker's image loader: Glide draws the previews, folders and grid cells.
 */
public class ImageEngineProvider implements ImageEngine {
    private static ImageEngineProvider instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ImageEngine getImageEngine() {
        if (instance == null) {
            instance = new ImageEngineProvider();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Loads into the plain ImageView the same way as the shorter overload.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // asBitmap decodes a static bitmap, so an animated GIF shows its first frame as a folder
        // cover. centerCrop fills the view without stretching.
        Glide.with(context).asBitmap().load(url).apply(new RequestOptions().centerCrop()).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Without asBitmap, Glide can hand back an animated drawable for a GIF grid cell.
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
    }
}
