/*
 * Shows a grid of pictures with a delete button on each cell. The grid is backed either by a list
 * of path strings or by a list of Frame objects, chosen by the mode passed at construction. In
 * modes 0 and 3 only paths drives the count and the images. In every other mode, pictures drives
 * them, but delete and the preview launch also use paths, so both lists must be set and kept
 * aligned. Neither setter notifies the adapter. Tapping a picture opens CommonPictureActivity with
 * the whole path list and the tapped position.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.gif.frame.Frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaza.gifmaker.ui.activities.CommonPictureActivity;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.PictureListHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Frame> pictures;
    private ArrayList<String> paths;
    /**
     * Fixed for the adapter's lifetime; it decides which list drives the count and the binding.
     */
    private int mode;

    public PictureListAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public PictureListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_picture_list, parent, false);
        return new PictureListHolder(view);
    }

    // Modes 0 and 3 show plain paths; the other modes show frames.
    @Override
    public void onBindViewHolder(@NonNull PictureListHolder holder, int position) {
        if (mode == 0 || mode == 3){
            bindPathPicture(holder, position);
        }
        else {
            bindPictureItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (mode == 0 || mode == 3){
            // A list that has not been set yet counts as empty.
            return paths == null ? 0 : paths.size();
        }
        else {
            return pictures == null ? 0 : pictures.size();
        }
    }

    private void bindPathPicture(PictureListHolder holder, int position){
        RequestOptions options = new RequestOptions()
                .centerCrop();

        Glide.with(activity).load(paths.get(position))
                .apply(options)
                .into(holder.picture);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // every visible cell, so each listener picks up its shifted position.
                paths.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonPictureActivity.class);
                // The launched activity receives the index under "pos" and the full path list
                // under "path".
                intent.putExtra("pos", position);
                intent.putExtra("path", paths);

                // The shared-element name pairs the tapped view with the view that carries the
                // same transition name in the launched activity.
                ActivityOptionsCompat compat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(activity, holder.picture, "shareElement");
                Bundle bundle = compat.toBundle();

                activity.startActivity(intent, bundle);
            }
        });
    }

    private void bindPictureItem(PictureListHolder holder, int position){
        RequestOptions options = new RequestOptions()
                .centerCrop();

        Frame picture = pictures.get(position);
        // Writes the current position back into the frame, so every bind refreshes the index after
        // deletions shift the list.
        picture.index = position;

        // Frames without a path get no image request; the view is cleared instead.
        if (!TextUtils.isEmpty(picture.path)) {
            Glide.with(activity).load(pictures.get(position).path)
                    .apply(options)
                    .into(holder.picture);
        } else {
            // Clearing the pending request stops a recycled view from later receiving the image of
            // the frame it showed before.
            Glide.with(activity).clear(holder.picture);
            holder.picture.setImageDrawable(null);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same position is removed from both lists so that frame i and path i stay
                // matched. This requires paths to be non-null and at least as long as pictures.
                pictures.remove(position);
                paths.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonPictureActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("path", paths);

                ActivityOptionsCompat compat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(activity, holder.picture, "shareElement");
                Bundle bundle = compat.toBundle();

                activity.startActivity(intent, bundle);
            }
        });
    }

    public void setPictures(List<Frame> pictures){
        // Stored by reference and without a notify, so the caller must call a notify method
        // afterwards.
        this.pictures = pictures;
    }

    public void setPaths(ArrayList<String> paths){
        // Stored by reference, so deletes here also shrink the caller's list.
        this.paths = paths;
    }

    public class PictureListHolder extends RecyclerView.ViewHolder {

        private ImageView picture;
        private ImageView deleteButton;

        public PictureListHolder(@NonNull View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_item_picture_list);
            deleteButton = itemView.findViewById(R.id.img_item_picture_list_delete);
        }
    }
}
