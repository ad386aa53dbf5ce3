/*
 * Lists seven tabs, each pairing a drawable resource id, a title string and an int index set
 * through the constructor.
 */
package com.brivaza.gifmaker.bean;

import com.zixuan.gifmaker.R;

public enum MainTabBean {
    STICKER(R.drawable.icon_gif_sticker, "贴图", 0),
    TEXT(R.drawable.icon_gif_text, "文字", 1),
    FILTER(R.drawable.icon_gif_filter, "滤镜", 2),
    PAINT(R.drawable.icon_gif_paint, "手绘", 4),
    GIF(R.drawable.icon_gif_selena, "GIF", -1),
    CLIP(R.drawable.icon_gif_clip, "裁剪", 5),
    SPEED(R.drawable.icon_gif_speed, "速度", 8);

    /**
     * These fields are public and not final, so any caller can change a constant's values for
     * everyone who uses it.
     */
    public int imgId;
    public String tabTitle;
    public int index;

    MainTabBean(int imgId, String title, int index) {
        this.imgId = imgId;
        this.tabTitle = title;
        this.index = index;
    }
}
