package com.brivaza.gifmaker.bean;

/**
 * Editor choices kept between tool panels: the crop ratio (-1 is the original) and the speed.
 */
public class GifCacheBean {
    private float ratio = -1;
    private float speed = 1.0f;

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
