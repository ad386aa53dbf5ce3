/*
 * Shows a search button followed by the sticker images saved in the app's "net_sticker" directory.
 * The item count is always one more than the number of saved files, and adapter position p maps to
 * items[p - 1]. View type 1 is the search cell and type 0 an image cell; onCreateViewHolder and
 * onBindViewHolder both branch on that type so the holder casts match. loadLocalStickers rebuilds
 * the list from disk; the constructor calls it, and a caller that calls it again must notify the
 * adapter afterwards. Clicks go to one optional listener with two callbacks.
 */
package com.brivaza.gifmaker.ui.adapters;

import util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.utils.FileUtils;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds file paths built from the directory path. It is initialized here so that
     * loadLocalStickers can clear it during construction.
     */
    private List<String> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public NetStickerAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadLocalStickers();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 gets the sticker layout; any other type gets the search layout.
        if (viewType == 0){
            holder = new ImageStickerHolder(inflater.inflate(R.layout.item_image_sticker, parent, false));
        }
        else{
            holder = new NetStickerHolder(inflater.inflate(R.layout.item_sticker_search, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindImageSticker((ImageStickerHolder) holder, position);
        }
        else {
            bindSearchButton((NetStickerHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the search entry, so an empty directory still shows one cell.
        return items.size() + 1;
    }

    // Position 0 is the search entry; the saved stickers follow it.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    private void bindImageSticker(ImageStickerHolder holder, int position){
        // The index is shifted by one because position 0 is the search cell; for example, position
        // 3 reads items[2].
        final String path = items.get(position - 1);
        Glide.with(context).load(path).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The saved file is decoded at click time through BitmapUtils.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 400);
                    // The index passed on is the adapter position, so the matching items index is
                    // index - 1.
                    listener.onNetStickerPicked(position, path, bitmap);
                }
            }
        });
    }

    private void bindSearchButton(NetStickerHolder holder, int position){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSearchClick();
                }
            }
        });
    }

    public void loadLocalStickers(){
        // Clearing first means repeated calls replace the list rather than append to it.
        items.clear();
        String base = FileUtils.getDirectory(context, "net_sticker");
        File baseDir = new File(base);
        // A missing directory, a plain file, or a failed listing (null) all leave the list empty.
        // File.list gives no guaranteed order, so sticker order follows whatever the filesystem
        // returns.
        if (baseDir.isDirectory()){
            String[] files = baseDir.list();
            if (files != null && files.length != 0){
                for (String file : files) {
                    items.add(base + "/" + file);
                }
            }
        }
    }

    public class ImageStickerHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        public ImageStickerHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_image_sticker);
        }
    }

    public class NetStickerHolder extends RecyclerView.ViewHolder{

        /**
         * The search cell needs no child views, because only a click on the whole item is used.
         */
        public NetStickerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private OnNetStickerListener listener;
    public void setOnNetStickerListener(OnNetStickerListener listener){
        this.listener = listener;
    }
    public interface OnNetStickerListener{
        void onNetStickerPicked(int index, String path, Bitmap bitmap);
        void onSearchClick();
    }
}
