/*
 * Shows a list of fonts followed by one extra trailing row that opens the typeface management
 * screen. Each font row shows its name, a selection marker, a preview chosen by the entry's type,
 * and a download indicator chosen by its state. Tapping a font row either starts a
 * FontDownloadTask or selects the font, building its Typeface on first use and passing it to the
 * listener. Selection lives in the selected flag of the shared FontHolder objects: every path that
 * changes it clears all the other entries, then redraws. setListener must be called before any
 * font row is tapped, because selection calls the listener without checking it.
 */
package com.brivaza.gifmaker.ui.adapters;

import util.BitmapUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.task.FontDownloadTask;
import app.net.ServerSetting;
import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.ui.activities.TypefaceManageActivity;
import com.xinlan.imageeditlibrary.dragon.FontHolder;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.List;

public class TextStickerTypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int REQUEST_CODE=998;
    private Context context;
    private LayoutInflater inflater;
    /**
     * List shared with the caller; its FontHolder objects are changed in place (selected, bitmap,
     * typeface, state, path, imagePath), so the caller sees these changes too.
     */
    private List<FontHolder> typefaces;
    private TypefaceSelectedListener listener;

    public TextStickerTypefaceAdapter(Context context, List<FontHolder> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Marks only the entry at position. A position outside the list, for example -1, clears every
     * selection. A null list does nothing.
     */
    public void setSelectedPosition(int position) {
        if (typefaces == null) return;
        for (int i = 0; i < typefaces.size(); i++) {
            FontHolder holder = typefaces.get(i);
            if (i == position)
                holder.selected = true;
            else
                holder.selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by name equality rather than identity, so font need not be an element of the list,
     * and every entry sharing that name gets marked. A null font leaves the selection unchanged.
     */
    public void setSelectedByName(FontHolder font) {
        if (font == null) return;

        for (FontHolder holder : typefaces) {
            if (holder.name.equals(font.name))
                holder.selected = true;
            else
                holder.selected = false;
        }
        notifyDataSetChanged();
    }


    /**
     * Matches by identity. If typeface is not an element of the list, all entries end up
     * unselected.
     */
    public void setSelectedTypeface(FontHolder typeface) {
        if (typeface == null) return;
        for (FontHolder holder : typefaces) {
            if (holder == typeface)
                holder.selected = true;
            else
                holder.selected = false;
        }
        notifyDataSetChanged();
    }


    public void setListener(TypefaceSelectedListener listener) {
        this.listener = listener;
    }

    public void setTypefaces(List<FontHolder> typefaces) {
        this.typefaces = typefaces;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the trailing "more" entry: 5 fonts give 6 rows, positions 0 to 4 for
        // fonts and 5 for "more". A null list gives 0 rows, so the "more" row is not shown either.
        return typefaces == null ? 0 : typefaces.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a font row and 1 is the last position; onCreateViewHolder and
        // onBindViewHolder rely on this same numbering for their casts.
        if (position < getItemCount() - 1)
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindStickerHolder((TextStickerTypefaceHolder) holder,position);
        } else {
            bindMoreHolder((TextTypefaceMoreHolder) holder,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new TextStickerTypefaceHolder(inflater.inflate(R.layout.item_dialog_text_sticker_typeface, viewGroup, false));
        } else {
            return new TextTypefaceMoreHolder(inflater.inflate(R.layout.item_text_typeface_more, viewGroup, false));
        }
    }


    private void bindStickerHolder(TextStickerTypefaceHolder holder, int position) {
        // The view type check guarantees position is below typefaces.size() here.
        FontHolder fontHolder = typefaces.get(position);
        holder.nameText.setText(fontHolder.name);
        if (fontHolder.selected)
            holder.directiveIcon.setVisibility(View.VISIBLE);
        else
            holder.directiveIcon.setVisibility(View.INVISIBLE);
        Log.d("TextStickerTypefaceAdap", fontHolder.imagePath + "~~~~~");
        // type: 0 = font file on storage, 1 = asset font, 3 = preview loaded from a remote address
        if (fontHolder.type == 0) {
            holder.previewImage.setVisibility(View.VISIBLE);
            // The decoded bitmap is cached on the FontHolder, so rebinding the same entry does not
            // decode again.
            if (fontHolder.bitmap == null)
                fontHolder.bitmap = BitmapUtils.decodeBitmap(fontHolder.imagePath);
            holder.previewImage.setImageBitmap(fontHolder.bitmap);
        } else if (fontHolder.type == 1) {
            holder.previewImage.setVisibility(View.VISIBLE);
            if (fontHolder.bitmap == null)
                fontHolder.bitmap = BitmapUtils.loadAssetBitmap(context, fontHolder.imagePath);
            holder.previewImage.setImageBitmap(fontHolder.bitmap);
        } else if (fontHolder.type == 3) {
            holder.previewImage.setVisibility(View.VISIBLE);
            // Remote previews are not cached on the entry; Glide loads the rewritten address on
            // each bind.
            Glide.with(context).load(ServerSetting.rewrite(fontHolder.imagePath)).into(holder.previewImage);
        } else {
            holder.previewImage.setVisibility(View.INVISIBLE);
        }
        // state: 0 = available, 1 = needs download, 2 = downloading
        if (fontHolder.state == 1) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setBackgroundResource(R.drawable.icon_typeface_download);
        } else if (fontHolder.state == 0) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else if (fontHolder.state == 2) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setBackgroundResource(R.drawable.icon_typeface_downloading);
        }

        // The click handler captures this bind's fontHolder, holder and position, which
        // downloadTypeface later uses to update the row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to state 2 before the task starts means a second tap no longer matches
                // state 1, so it cannot start another download.
                if (fontHolder.state == 1) {
                    holder.downloadIcon.setBackgroundResource(R.drawable.icon_typeface_downloading);
                    fontHolder.state = 2;
                    downloadTypeface(fontHolder, holder, position);
                } else
                    selectTypeface(fontHolder);
            }
        });
    }

    /**
     * Selects by identity, then builds the Typeface on first selection: from the file at path for
     * type 0, or from the asset at path for type 1. Other types keep whatever typeface the entry
     * already had, which may be null.
     */
    private void selectTypeface(FontHolder fontHolder) {
        for (FontHolder holder : typefaces) {
            if (holder == fontHolder)
                holder.selected = true;
            else
                holder.selected = false;
        }
        if (fontHolder.typeface == null) {
            if (fontHolder.type == 0)
                fontHolder.typeface = Typeface.createFromFile(new File(fontHolder.path));
            else if (fontHolder.type == 1)
                fontHolder.typeface = Typeface.createFromAsset(context.getAssets(), fontHolder.path);
        }
        notifyDataSetChanged();
        listener.onTypefaceSelected(fontHolder);
    }

    /**
     * On success the entry becomes a stored font (type 0, state 0) using the downloaded font and
     * preview paths; on failure it needs a download again (state 1). The row at the position
     * captured at bind time is then rebound.
     */
    private void downloadTypeface(FontHolder fontHolder, TextStickerTypefaceHolder holder, int position) {
        // The task is given the font's url and name; its listener receives the success flag plus
        // the stored font and preview paths.
        FontDownloadTask downloadTask = new FontDownloadTask(fontHolder.url, fontHolder.name, context);
        downloadTask.setListener(new FontDownloadTask.FontDownloadListener() {
            @Override
            public void onResult(Boolean result, String path, String imagePath) {
                if (result) {
                    // The icon is only touched while the holder still shows this position; a
                    // recycled holder may already display another entry.
                    if (holder.getAdapterPosition() == position)
                        holder.downloadIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_typeface_downloaded));
                    fontHolder.type = 0;
                    fontHolder.path = path;
                    fontHolder.imagePath = imagePath;
                    fontHolder.state = 0;
                    // Rebinding redraws the row from the updated entry, so the preview now comes
                    // from the stored imagePath and the download icon is hidden.
                    notifyItemChanged(position);
                } else {
                    fontHolder.state = 1;
                    notifyItemChanged(position);
                }
            }
        });
        downloadTask.execute();
    }

    /**
     * The position is not used, because this row only opens the management screen. The cast
     * requires the adapter to be built with an Activity context.
     */
    private void bindMoreHolder(TextTypefaceMoreHolder holder, int position) {
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                activity.startActivity(new Intent(context, TypefaceManageActivity.class));
            }
        });
    }

    public class TextStickerTypefaceHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView directiveIcon;
        private ImageView previewImage;
        private RelativeLayout container;
        private ImageView downloadIcon;

        public TextStickerTypefaceHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_text_sticker_typeface_name);
            directiveIcon = itemView.findViewById(R.id.img_item_text_sticker_typeface_directive);
            previewImage = itemView.findViewById(R.id.img_item_text_sticker_typeface_preview);
            container = itemView.findViewById(R.id.rl_item_text_sticker_typeface);
            downloadIcon = itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
        }
    }

    public class TextTypefaceMoreHolder extends RecyclerView.ViewHolder {
        private TextView moreText;

        public TextTypefaceMoreHolder(@NonNull View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tv_item_text_typeface_more);
        }
    }

    /**
     * Called after the selection flags are updated and, for type 0 or 1, after the Typeface has
     * been built.
     */
    public interface TypefaceSelectedListener {
        void onTypefaceSelected(FontHolder fontHolder);
    }
}
