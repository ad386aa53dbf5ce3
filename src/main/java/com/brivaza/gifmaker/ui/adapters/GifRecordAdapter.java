/*
 * Shows saved GIF records with a thumbnail, a date and a label for how each was made, and supports
 * a manage mode for multi-select and deletion. In normal mode a row tap opens the GIF in
 * GifResultActivity. In manage mode, taps go to a per-row check image that toggles the record's
 * isSelected flag. setManageMode, selectAll and deleteSelected then act on those flags, and
 * getSelectedCount counts them. The list is held by reference, so deletions also remove entries
 * from the caller's list.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.search.GifSaver;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaza.gifmaker.bean.GifRecordBean;
import com.brivaza.gifmaker.ui.activities.GifResultActivity;
import com.brivaza.gifmaker.utils.RoundedTransform;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class GifRecordAdapter extends RecyclerView.Adapter<GifRecordAdapter.GifRecordHolder> {

    private List<GifRecordBean> records;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, rows show the check image and a tap on the row itself is ignored.
     */
    private boolean manageMode;

    public GifRecordAdapter(Context context, List<GifRecordBean> records) {
        this.context = context;
        this.records = records;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        // Leaving manage mode clears every flag, so a later entry into it starts with nothing
        // selected.
        if (!manageMode) {
            for (GifRecordBean record : records) {
                record.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For each selected record, deletes its stored record through GifSaver by id, optionally
     * deletes the GIF file at its path, then removes the record from the list. Iterator.remove is
     * used because removing through the list while looping over it would throw
     * ConcurrentModificationException. A file that is already gone is skipped, and the record is
     * still removed.
     */
    public void deleteSelected(boolean deleteFile) {
        GifSaver saver = new GifSaver();
        Iterator<GifRecordBean> iterator = records.iterator();
        while (iterator.hasNext()) {
            GifRecordBean record = iterator.next();
            if (record.isSelected) {
                saver.deleteRecord(record.getId());
                if (deleteFile) {
                    File file = new File(record.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts flags directly, so it reflects check-image taps that did not trigger a redraw.
     */
    public int getSelectedCount() {
        int count = 0;
        for (GifRecordBean record : records) {
            if (record.isSelected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull GifRecordHolder holder, int position) {
        final GifRecordBean record = records.get(position);
        // centerCrop fills the thumbnail area, RoundedTransform is applied with 5 as its second
        // argument, and the error drawable replaces any thumbnail that fails to load, such as one
        // whose file is missing.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.icon_bad_picture)
                .transform(new RoundedTransform(context, 5));
        Glide.with(context)
                .load(record.getPath())
                .apply(options)
                .into(holder.imageView);
        holder.dateView.setText(record.getDate());
        // Type codes 0 to 3 each map to a fixed label; any other value leaves the text as it is.
        if (record.getType() == 0) {
            holder.typeView.setText("视频转gif");
        } else if (record.getType() == 1) {
            holder.typeView.setText("gif美化");
        } else if (record.getType() == 2) {
            holder.typeView.setText("照片合成gif");
        } else if (record.getType() == 3) {
            holder.typeView.setText("gif压缩");
        }
        if (manageMode) {
            holder.manageView.setSelected(record.isSelected);
            holder.manageView.setVisibility(View.VISIBLE);
            // Flips the view and the record flag together without a redraw, since only this row
            // changes.
            holder.manageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        record.isSelected = false;
                    } else {
                        v.setSelected(true);
                        record.isSelected = true;
                    }
                }
            });
        } else {
            // GONE removes the check image from the layout outside manage mode.
            holder.manageView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While managing, a row tap does nothing, so taps only select through the check
                // image.
                if (manageMode) return;
                File file = new File(record.getPath());
                // A record whose file no longer exists shows a short toast instead of opening the
                // result screen.
                if (!file.exists()) {
                    Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, GifResultActivity.class);
                // The result screen receives the file path under the "path" extra.
                intent.putExtra("path", record.getPath());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public GifRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifRecordHolder(inflater.inflate(R.layout.item_gif_record, parent, false));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void selectAll(boolean selected) {
        // Sets every flag to the same value and redraws, so check images match on the next bind.
        if (selected) {
            for (GifRecordBean record : records) {
                record.isSelected = true;
            }
        } else {
            for (GifRecordBean record : records) {
                record.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public class GifRecordHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView dateView;
        private TextView typeView;
        private ImageView manageView;

        public GifRecordHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_gif_record);
            dateView = itemView.findViewById(R.id.tv_item_gif_record_date);
            typeView = itemView.findViewById(R.id.tv_item_gif_record_type);
            manageView = itemView.findViewById(R.id.img_item_gif_record_manage);
        }
    }
}
