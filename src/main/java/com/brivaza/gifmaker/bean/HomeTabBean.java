package com.brivaza.gifmaker.bean;

import com.zixuan.gifmaker.R;

/**
 * Home tabs, one per page of HomeAdapter and in its page order: the tab position is the page index.
 */
public enum HomeTabBean {
    HOME("首页", R.drawable.icon_home_tab_home),
    COMPRESS("压缩", R.drawable.icon_home_tab_compress),
    RING("搜图", R.drawable.icon_home_tab_ring),
    MINE("我的", R.drawable.icon_home_tab_mine);

    public String label;
    public int drawableId;

    HomeTabBean(String label, int drawableId) {
        this.label = label;
        this.drawableId = drawableId;
    }
}
