/*
 * Maps an editing tool id to a new fragment and adds it to the activity's main container, with the
 * shared fragment listener attached. createFragment builds a fresh instance on each call.
 * showFragment hands that instance to a fragment transaction and returns it at once.
 */
package app.gif.edit;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivaza.gifmaker.bean.GifCacheBean;
import com.brivaza.gifmaker.ui.fragments.BaseGifFragment;
import com.brivaza.gifmaker.ui.fragments.ClipFragment;
import com.brivaza.gifmaker.ui.fragments.FPSFragment;
import com.brivaza.gifmaker.ui.fragments.FilterFragment;
import com.brivaza.gifmaker.ui.fragments.ImageStickerFragment;
import com.brivaza.gifmaker.ui.fragments.PaintStickerFragment;
import com.brivaza.gifmaker.ui.fragments.PreviewFragment;
import com.brivaza.gifmaker.ui.fragments.SizeFragment;
import com.brivaza.gifmaker.ui.fragments.SpeedFragment;
import com.brivaza.gifmaker.ui.fragments.TextStickerFragment;
import com.zixuan.gifmaker.R;

public class GifFragmentNavigator {

    private AppCompatActivity activity;
    private BaseGifFragment.GifFragmentListener listener;
    private GifCacheBean cache;

    public GifFragmentNavigator(AppCompatActivity activity, BaseGifFragment.GifFragmentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public BaseGifFragment createFragment(int toolId) {

        BaseGifFragment fragment = null;

        // Ids 0 to 8 each map to one fragment type; any other id returns null.
        switch (toolId) {
            case 0:
                fragment = new ImageStickerFragment();
                break;
            case 1:
                fragment = new TextStickerFragment();
                break;
            case 2:
                fragment = new FilterFragment();
                break;
            case 3:
                fragment = new PreviewFragment();
                break;
            case 4:
                fragment = new PaintStickerFragment();
                break;
            case 5:
                fragment = new ClipFragment();
                break;
            case 6:
                fragment = new SizeFragment();
                break;
            case 7:
                fragment = new FPSFragment();
                break;
            case 8:
                fragment = new SpeedFragment();
                break;
        }
        return fragment;
    }

    public void setCache(GifCacheBean cache) {
        this.cache = cache;
    }

    public BaseGifFragment showFragment(int tool) {
        // The tool id must be in 0 to 8 here, because setListener is called on the result without
        // a null check.
        BaseGifFragment fragment = createFragment(tool);
        fragment.setListener(listener);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // add, not replace, so each call puts another fragment over those already in the
        // container.
        tran.add(R.id.frame_activity_main, fragment);
        // commit schedules the transaction, so the returned fragment may not be attached yet when
        // the caller gets it.
        tran.commit();
        return fragment;
    }
}
