/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.brivaza.gifmaker.ui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class CommonVpAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CommonVpAdapter(@NonNull @NotNull FragmentManager fm, List<Fragment> fragments) {
        // With this behavior, only the visible page's fragment reaches RESUMED; the others stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @NotNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment instance as stored.
        return fragments.get(position);
    }
}
