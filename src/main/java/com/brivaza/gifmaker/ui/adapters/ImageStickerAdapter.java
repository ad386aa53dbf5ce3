package com.brivaza.gifmaker.ui.adapters;

import util.BitmapUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zixuan.gifmaker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageStickerAdapter extends RecyclerView.Adapter<ImageStickerAdapter.ImageStickerHolder>{

    private List<String> items;
    private final AssetManager assets;
    private LayoutInflater inflater;
    private Context context;

    public ImageStickerAdapter(Context context, String dir){
        this.context = context;
        this.assets = context.getAssets();
        inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // The list is created before the folder is read, so a failed listing leaves it empty
            // rather than null.
            items = new ArrayList<>();
            String[] files = assets.list(dir);
            for (String file : files) {
                items.add(dir + "/" + file);
            }
        } catch (IOException e) {
            // An IOException is only logged, and the adapter then shows zero items.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ImageStickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image_sticker, parent, false);
        return new ImageStickerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageStickerHolder holder, int position) {
        String path = items.get(position);
        // Glide needs the full asset URL, while loadAssetBitmap below takes the plain relative
        // path kept in items.
        String url = "file:///android_asset/" + path;
        Glide.with(context).load(url).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Decoding happens at click time on the UI thread, not at bind time.
                    Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, items.get(position));
                    listener.onStickerClick(position, bitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ImageStickerHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        public ImageStickerHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_image_sticker);
        }
    }

    private OnStickerClickListener listener;
    public void setOnStickerClickListener(OnStickerClickListener listener){
        this.listener = listener;
    }

    public interface OnStickerClickListener{
        void onStickerClick(int position, Bitmap bitmap);
    }
}
