/*
 * Supplies the four main pages to a ViewPager from a list of fragments built once in the
 * constructor. getItem and getCount both read that list, so positions 0 to 3 always map to the
 * same fragment instances.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivaza.gifmaker.ui.fragments.CompressFragment;
import com.brivaza.gifmaker.ui.fragments.HomeFragment;
import com.brivaza.gifmaker.ui.fragments.MineFragment;
import com.brivaza.gifmaker.ui.fragments.RingFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter {

    private HomeFragment homeFragment;
    private CompressFragment compressFragment;
    private RingFragment ringFragment;
    private MineFragment mineFragment;
    private List<Fragment> fragments = new ArrayList<>();

    @SuppressLint("WrongConstant")
    public HomeAdapter(@NonNull FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state and the others stop at started, so a page's onResume runs when it becomes current.
        // SuppressLint silences lint's constant check on this argument.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        homeFragment = new HomeFragment();
        compressFragment = new CompressFragment();
        ringFragment = new RingFragment();
        mineFragment = new MineFragment();
        // Page order is home, compress, ring, mine (HomeTabBean follows it). getItem returns these
        // same instances, so each page is created only once, here.
        fragments.add(homeFragment);
        fragments.add(compressFragment);
        fragments.add(ringFragment);
        fragments.add(mineFragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 throw IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
