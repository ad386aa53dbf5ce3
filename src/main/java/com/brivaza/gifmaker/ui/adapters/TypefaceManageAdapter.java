/*
 * Lists fonts by name and preview image, which Glide loads from each entry's imagePath, with a
 * delete button on each row. The adapter never removes anything itself. A delete tap passes the
 * live list and the row's position to the DeleteListener, and setTypefaces redraws the rows after
 * the list changes. Unlike the sticker adapter, the list must not be null.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xinlan.imageeditlibrary.dragon.FontHolder;
import com.zixuan.gifmaker.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class TypefaceManageAdapter extends RecyclerView.Adapter<TypefaceManageAdapter.TypefaceManageHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FontHolder> typefaces;
    private DeleteListener listener;

    public TypefaceManageAdapter(Context context, List<FontHolder> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void setTypefaces(List<FontHolder> typefaces) {
        this.typefaces = typefaces;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; there is no extra row here.
        return typefaces.size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull TypefaceManageHolder holder, int position) {
        FontHolder fontHolder = typefaces.get(position);
        holder.nameText.setText(fontHolder.name);
        Glide.with(context).load(fontHolder.imagePath).into(holder.previewImage);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound. After the list
                // changes, rows show current positions only once they are rebound, for example
                // through setTypefaces.
                if (listener != null)
                    listener.onDelete(typefaces, position);
            }
        });
    }

    @NonNull
    @Override
    public @NotNull TypefaceManageHolder onCreateViewHolder(@NonNull @NotNull ViewGroup viewGroup, int i) {
        return new TypefaceManageHolder(inflater.inflate(R.layout.item_typeface_manage, viewGroup, false));
    }

    /**
     * Receives the adapter's list itself, so the implementation can remove the entry directly.
     */
    public interface DeleteListener {
        void onDelete(List<FontHolder> holders, int position);
    }


    public class TypefaceManageHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView previewImage;
        private ImageView deleteButton;

        public TypefaceManageHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_typeface_manage_name);
            previewImage = itemView.findViewById(R.id.img_item_typeface_manage_preview);
            deleteButton = itemView.findViewById(R.id.img_item_typeface_manage_delete);
        }
    }
}
