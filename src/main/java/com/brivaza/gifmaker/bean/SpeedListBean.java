package com.brivaza.gifmaker.bean;

/**
 * Playback speeds the speed panel offers; 1.0 is the normal rate.
 */
public enum SpeedListBean {
    SLOWEST(0.25f, "极慢"),
    SLOW(0.5f, "慢速"),
    NORMAL(1.0f, "正常"),
    FAST(1.5f, "快速"),
    FASTER(2.0f, "较快"),
    FASTEST(3.0f, "极快");

    public float speed;
    public String label;
    public boolean isSelected;

    SpeedListBean(float speed, String label) {
        this.speed = speed;
        this.label = label;
    }
}
