package com.brivaza.gifmaker.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One generated GIF in the history: its file, how it was made (0 video, 1 GIF, 2 photos,
 * 3 compress) and when.
 */
public class GifRecordBean extends LitePalSupport {
    private int id;
    private String path;
    private int type;
    private String date;
    /** Selection in the history's manage mode. */
    public boolean isSelected;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
