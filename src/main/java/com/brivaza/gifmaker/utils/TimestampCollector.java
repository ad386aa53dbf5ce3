package com.brivaza.gifmaker.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Collects the cut points of an export timeline (milliseconds): each time is kept once, in order.
 */
public class TimestampCollector {
    private final TreeSet<Long> times = new TreeSet<>();

    public void add(long time) {
        times.add(time);
    }

    public List<Long> getTimes() {
        return new ArrayList<>(times);
    }
}
