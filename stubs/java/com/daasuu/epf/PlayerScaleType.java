package com.daasuu.epf;

/**
 * Stand-in for ExoPlayerFilter's (com.daasuu:ExoPlayerFilter, not served) PlayerScaleType: which
 * side of the view the video fills.
 */
public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT
}
