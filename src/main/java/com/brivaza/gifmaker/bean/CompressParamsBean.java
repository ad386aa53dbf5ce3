/*
 * A mutable holder with no checks or derived values: each getter returns exactly what its setter
 * last stored, so any validation of sizes or indexes happens outside this class.
 */
package com.brivaza.gifmaker.bean;

import java.util.List;

/**
 * What the compress page hands to GifProcessActivity: output size, source path, the kept frame
 * indexes and the colour parameters.
 */
public class CompressParamsBean {
    /**
     * Every int field starts at 0 until its setter runs, so an unset size cannot be told apart
     * from a zero one.
     */
    private int width;
    private int height;
    private String path;
    private List<Integer> indexs;
    private int palSize;
    private int netsize;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Integer> getIndexs() {
        return indexs;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to it show through
     * here; until set it is null.
     */
    public void setIndexs(List<Integer> indexs) {
        this.indexs = indexs;
    }

    public int getPalSize() {
        return palSize;
    }

    public void setPalSize(int palSize) {
        this.palSize = palSize;
    }

    public int getNetsize() {
        return netsize;
    }

    public void setNetsize(int netsize) {
        this.netsize = netsize;
    }
}
