/*
 * The app/info answer is read-only: the inherited ret status plus a data block with getters but no
 * setters, so the fields hold only what filled them when the answer was built.
 */
package com.brivaza.gifmaker.bean;

/**
 * Answer of app/info: the latest version and the oldest one still allowed (sincevsCode).
 */
public class UpdateBean extends CommonBean {
    /**
     * Stays null unless the answer carried a data object, so check it before reading any version
     * field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int versionCode;
        private int sincevsCode;
        private String versionName;
        private String updateContent;
        private String downloadUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public int getSincevsCode() {
            return sincevsCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
