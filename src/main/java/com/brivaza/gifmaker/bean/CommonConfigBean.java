package com.brivaza.gifmaker.bean;

/**
 * Answer of app/getExact: data.val is the text stored for the asked ckey (often JSON itself).
 */
public class CommonConfigBean extends CommonBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String val;

        public String getVal() {
            return val;
        }
    }
}
