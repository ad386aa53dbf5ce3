package com.brivaza.gifmaker.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One search-history entry (LitePal table): the searched text, how often it was searched and when
 * last. SearchHistoryStore lists them newest first.
 */
public class SearchRecordBean extends LitePalSupport {
    private int id;
    private String content;
    private int count = 1;
    private long timestamp;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
