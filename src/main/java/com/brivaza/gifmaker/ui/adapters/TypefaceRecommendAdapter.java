/*
 * Lists recommended font websites from the server configuration, showing each site's name and
 * address. Tapping a row hands the address to the system as an ACTION_VIEW intent, so whichever
 * app handles that kind of address opens it, usually a browser. A null list shows no rows. Rows
 * carry no selection or other state, so binding simply fills in the two texts and a click handler.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.ServerConfigBean;
import com.zixuan.gifmaker.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class TypefaceRecommendAdapter extends RecyclerView.Adapter<TypefaceRecommendAdapter.TypefaceRecommendHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ServerConfigBean.TyepfaceSiteBean> sites;

    public TypefaceRecommendAdapter(Context context, List<ServerConfigBean.TyepfaceSiteBean> sites) {
        this.context = context;
        this.sites = sites;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null sites list is treated as empty rather than failing.
        return sites == null ? 0 : sites.size();
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull TypefaceRecommendHolder holder, int position) {
        ServerConfigBean.TyepfaceSiteBean site = sites.get(position);
        holder.nameText.setText(site.getName());
        holder.siteText.setText(site.getSite());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same string shown in siteText is parsed as the URI, so what the user sees is
                // exactly what gets opened.
                Uri uri = Uri.parse(site.getSite());
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(in);
            }
        });
    }

    @NonNull
    @Override
    public @NotNull TypefaceRecommendHolder onCreateViewHolder(@NonNull @NotNull ViewGroup viewGroup, int i) {
        return new TypefaceRecommendHolder(inflater.inflate(R.layout.item_typeface_recommend, viewGroup, false));
    }

    public class TypefaceRecommendHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView siteText;

        public TypefaceRecommendHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_typeface_recommend_name);
            siteText = itemView.findViewById(R.id.tv_item_typeface_recommend_site);
        }
    }
}
