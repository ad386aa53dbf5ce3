package com.brivaza.gifmaker.bean;

/**
 * Share config (config key shareAddress): the address shared with the app.
 */
public class ShareBean {
    private String address;

    public String getAddress() {
        return address;
    }
}
