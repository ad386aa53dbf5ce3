/*
 * States of a download. canStart is false only for PREPARE, DOWNLOADING and FAIL_WAIT_TRY.
 * isCompleted is true only for DOWNLOADED and DOWNLOADED_OLDFILE. isFailed is true for FAIL,
 * FAIL_USER_STOP, FAIL_USER_REMOVE and UNKOWN.
 */
package com.gartano.downloader.task;

public enum DownloadStatus {
    PREPARE {
        @Override
        public boolean canStart() {
            return false;
        }
    },
    DOWNLOADING {
        @Override
        public boolean canStart() {
            return false;
        }
    },

    DOWNLOADED{
        @Override
        public boolean isCompleted() {
            return true;
        }
    },
    DOWNLOADED_OLDFILE {
        @Override
        public boolean isCompleted() {
            return true;
        }
    },

    FAIL_WAIT_TRY {
        @Override
        public boolean canStart() {
            return false;
        }
    },

    FAIL {
        @Override
        public boolean isFailed() {
            return true;
        }
    },

    FAIL_USER_STOP{
        @Override
        public boolean isFailed() {
            return true;
        }
    },

    FAIL_USER_REMOVE{
        @Override
        public boolean isFailed() {
            return true;
        }
    },

    /**
     * The only state for which both canStart and isFailed are true.
     */
    UNKOWN {
        @Override
        public boolean canStart() {
            return true;
        }

        @Override
        public boolean isFailed() {
            return true;
        }
    };

    /**
     * Narrower than canStart: a user stop or remove and UNKOWN do not count as finished here.
     */
    public static boolean isFinished(DownloadStatus s){
        return s==DOWNLOADED || s==DOWNLOADED_OLDFILE || s == FAIL;
    }

    public boolean isCompleted() {
        return false;
    }

    public boolean canStart() {
        return true;
    }

    public boolean isFailed() {
        return false;
    }

}
