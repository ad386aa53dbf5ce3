/*
 * Holds a download's total and downloaded byte counts, built from a Content-Range header or from a
 * range file.
 */
package com.gartano.downloader.task;

import util.IoUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Range 相关的信息
 */
public class RangeInfo {
    public long totalSize = 0;          // 数据总大小
    public long currentSize;           // 已经下载大小

    static Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /**
     * For "bytes 100-199/1000" this gives currentSize 100 and totalSize 1000; the range end is not
     * used. Text that does not match leaves both at 0, and a number too large for long becomes -1.
     */
    public static RangeInfo parseContentRange(String r) {
        RangeInfo out = new RangeInfo();

        Matcher m = CONTENT_RANGE_PATTERN.matcher(r);
        if (m.find()) {
            long start = parseLongOr(m.group(1),-1);
            long end = parseLongOr(m.group(3), -1);

            out.currentSize = start;
            out.totalSize = end;
        }

        return out;
    }

    private static long parseLongOr(String str, int def) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Reads totalSize then currentSize as two longs. A missing file gives zeros. A file too short
     * for both longs prints the error and keeps whatever was read, e.g. totalSize with currentSize
     * 0.
     */
    public static RangeInfo readFromFile(File file) {
        RangeInfo out = new RangeInfo();

        if (file != null && file.exists()) {
            DataInputStream input = null;

            try {
                input = new DataInputStream(new FileInputStream(file));

                out.totalSize = input.readLong();
                out.currentSize = input.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                IoUtils.closeQuietly(input);
            }
        }

        return out;
    }

    /**
     * Both sizes must be positive, so a download that has not yet stored its first byte is not
     * valid.
     */
    public boolean isValid(){
        return totalSize > 0 && currentSize > 0;
    }

    public void copyFrom(RangeInfo other){
        this.totalSize = other.totalSize;
        this.currentSize = other.currentSize;
    }

    public void reset(){
        this.totalSize = 0;
        this.currentSize = 0;
    }

    @Override
    public String toString() {
        return "{" +
                "totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                '}';
    }
}
