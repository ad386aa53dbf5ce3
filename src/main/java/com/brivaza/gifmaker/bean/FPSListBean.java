package com.brivaza.gifmaker.bean;

/**
 * Frame rates offered for a video GIF; FpsAdapter selects the fifth (10 fps) by default.
 */
public enum FPSListBean {
    FPS_3(3, "极低"),
    FPS_5(5, "很低"),
    FPS_6(6, "低"),
    FPS_8(8, "较低"),
    FPS_10(10, "标准"),
    FPS_12(12, "较高"),
    FPS_15(15, "高"),
    FPS_20(20, "极高");

    public int fps;
    public String label;
    public boolean isSelected;

    FPSListBean(int fps, String label) {
        this.fps = fps;
        this.label = label;
    }
}
