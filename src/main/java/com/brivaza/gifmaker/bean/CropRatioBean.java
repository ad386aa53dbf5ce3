package com.brivaza.gifmaker.bean;

/**
 * One crop ratio choice: its label ("16:9", "原始") and width/height ratio (-1 for the original).
 */
public class CropRatioBean {
    private final String descript;
    private final float ratio;
    private boolean selected;

    public CropRatioBean(String descript, float ratio) {
        this.descript = descript;
        this.ratio = ratio;
    }

    public String getDescript() {
        return descript;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
