package com.brivaza.gifmaker.utils;

/**
 * Limits of a clip on the editor's timeline.
 */
public class ClipConfig {

    public static class Limits {
        /**
         * The longest clip a GIF is made from, in ms.
         */
        private static final long MAX_DURATION = 15000;

        public static long getMaxDuration() {
            return MAX_DURATION;
        }
    }
}
