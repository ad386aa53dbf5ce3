/*
 * Feeds a fixed list of fragments to a ViewPager, one page per entry in list order. getItem
 * returns the stored instance itself, so each page always gets the same fragment object, and a
 * null list gives zero pages.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivaza.gifmaker.ui.fragments.BaseGifFragment;

import java.util.List;

public class MainVpAdapter extends FragmentPagerAdapter {

    private List<BaseGifFragment> fragments;

    @SuppressLint("WrongConstant")
    public MainVpAdapter(@NonNull FragmentManager fm, List<BaseGifFragment> fragments) {
        // Only the visible page is resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
