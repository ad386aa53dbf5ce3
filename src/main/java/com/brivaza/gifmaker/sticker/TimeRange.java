/*
 * Start and end times of a sticker, each set on its own.
 */
package com.brivaza.gifmaker.sticker;

public interface TimeRange {
    long getStartTime();

    void setEndTime(long endTime);

    void setStartTime(long startTime);

    long getEndTime();
}
