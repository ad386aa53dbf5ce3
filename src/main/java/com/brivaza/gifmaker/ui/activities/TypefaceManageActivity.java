/*
 * Builds a three-page ViewPager of font fragments tied to a TabLayout, labels each tab, and wires
 * the back arrow to finish and the web label to open TypefaceWebActivity. All setup happens in
 * initView; initData does nothing.
 */
package com.brivaza.gifmaker.ui.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.ui.adapters.CommonVpAdapter;
import com.brivaza.gifmaker.ui.fragments.typeface.ImportFragment;
import com.brivaza.gifmaker.ui.fragments.typeface.LocalTypefaceFragment;
import com.brivaza.gifmaker.ui.fragments.typeface.RecommendFragment;
import com.google.android.material.tabs.TabLayout;
import com.zixuan.gifmaker.R;

import java.util.Arrays;
import java.util.List;

/**
 * Font manager: pages for the local fonts, the import of a font file and the recommended font
 * sites; the title bar opens the font web page.
 */
public class TypefaceManageActivity extends BaseActivity {
    /**
     * Entry i labels tab i, so this order must match the fragment list built in initView.
     */
    private static final String[] TITLES = {"本地字体", "导入字体", "下载字体"};

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_typeface_manage;
    }

    @Override
    public void initView() {
        ViewPager pager = findViewById(R.id.vp_activity_typeface_manage);
        TabLayout tabs = findViewById(R.id.tab_activity_typeface_manage);
        List<Fragment> pages = Arrays.asList(new LocalTypefaceFragment(), new ImportFragment(), new RecommendFragment());
        pager.setAdapter(new CommonVpAdapter(getSupportFragmentManager(), pages));
        // setupWithViewPager rebuilds the tabs from the adapter, so the texts are set only after
        // it; set before, they would be replaced.
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < TITLES.length; i++) {
            // getTabAt returns null for an index with no tab, so TITLES must never hold more
            // entries than there are pages.
            tabs.getTabAt(i).setText(TITLES[i]);
        }
        findViewById(R.id.img_activity_typeface_manage_return).setOnClickListener(v -> finish());
        findViewById(R.id.tv_activity_typeface_manage_web).setOnClickListener(
                v -> startActivity(new Intent(activity, TypefaceWebActivity.class)));
    }

    @Override
    public void initData() {
    }
}
