package com.daasuu.epf.filter;

/**
 * Stand-in for ExoPlayerFilter's (com.daasuu:ExoPlayerFilter, not served) GlFilter, the base of
 * the filters EPlayerView draws with. The stand-in view draws without GL, so it holds nothing.
 */
public class GlFilter {
}
