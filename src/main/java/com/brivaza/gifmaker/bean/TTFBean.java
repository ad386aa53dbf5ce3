package com.brivaza.gifmaker.bean;

import java.util.List;

/**
 * Answer of font/list: the online fonts, each with its file (path) and preview image URL.
 */
public class TTFBean extends CommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String path;
        private String image;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getImage() {
            return image;
        }
    }
}
