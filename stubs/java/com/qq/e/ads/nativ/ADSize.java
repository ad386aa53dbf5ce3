package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT ads SDK (com.qq.e, vendor AAR, not served): size of a native express ad (-1 full width, -2 auto height).
 */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
