/*
 * Displays a strip of frames and lets the user edit one frame's duration through a dialog. The
 * frame list is held by reference: getPictures returns that same list, addPicture appends and
 * notifies one insertion, and setPictures swaps the list and redraws every row. The dialog is
 * handed the bound Frame object itself rather than an index. The adapter only forwards the
 * dialog's confirm event to its optional listener.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.gif.frame.Frame;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.dialogs.FrameDurationDialog;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class PicturePlayerAdapter extends RecyclerView.Adapter<PicturePlayerAdapter.PicturePlayerHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Frame> pictures;

    public PicturePlayerAdapter(Context context, List<Frame> pictures) {
        this.context = context;
        // Keeps the caller's list, so later addPicture calls append to it.
        this.pictures = pictures;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PicturePlayerAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts with an empty list so that addPicture and getItemCount work before any list is
        // supplied.
        pictures = new ArrayList<>();
    }

    public void addPicture(Frame picture){
        pictures.add(picture);
        // The new frame is last, so its index is size - 1; for example, adding to three frames
        // notifies position 3.
        notifyItemInserted(pictures.size() - 1);
    }

    public List<Frame> getPictures(){
        return pictures;
    }

    @NonNull
    @Override
    public PicturePlayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicturePlayerHolder(inflater.inflate(R.layout.item_picture_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PicturePlayerHolder holder, int position) {
        final Frame frame = pictures.get(position);
        // An empty or null path cancels any pending load and clears the view, so a recycled cell
        // does not keep an earlier frame's image.
        if (!TextUtils.isEmpty(frame.path)) {
            Glide.with(context).load(frame.path).into(holder.image);
        } else {
            Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on every tap and bound to the frame captured at bind time.
                FrameDurationDialog dialog = new FrameDurationDialog(context);
                dialog.setFrame(frame);
                dialog.setConfirmListener(new FrameDurationDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // The listener is read when the dialog confirms, not when the row was
                        // tapped, so a listener set in between is still called.
                        if (listener != null){
                            listener.onConfirm();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    public void setPictures(List<Frame> pictures){
        this.pictures = pictures;
        // Replaces the reference and redraws every row, because the whole data set may differ.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public class PicturePlayerHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public PicturePlayerHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_picture_edit);
        }
    }

    public void setOnPlayerActionListener(OnPlayerActionListener listener){
        this.listener = listener;
    }
    private OnPlayerActionListener listener;

    public interface OnPlayerActionListener{
        void onConfirm();
    }
}
