package com.brivaza.gifmaker.bean;

/**
 * Value of the "shareAddress" config: the link put into the app's share text.
 */
public class ShareBean {
    private String address;

    public String getAddress() {
        return address;
    }
}
