/*
 * Pages through a list of image paths, with one zoomable PhotoView per page loaded by Glide.
 * instantiateItem creates each page view, adds it to the container and returns it as the page key.
 * isViewFromObject therefore compares by identity, and destroyItem removes that same view. Taps on
 * an image report its page position to an optional listener.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zixuan.gifmaker.R;

import java.util.List;

public class CommonPictureAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> paths;

    public CommonPictureAdapter(Context context,List<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    private OnPictureClickListener listener;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null path list gives an empty pager.
        return paths==null?0:paths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_common_picture, container, false);
        PhotoView imageView = itemView.findViewById(R.id.photo_item_common_picture);
        Glide.with(context).load(paths.get(position)).into(imageView);
        // PagerAdapter requires instantiateItem to add the view to the container itself; the
        // returned object serves only as the key.
        container.addView(itemView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPictureClick(position);
                }
            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view==object;
    }
    public interface OnPictureClickListener{
        void onPictureClick(int position);
    }
}
