package com.brivaza.gifmaker.bean;

/**
 * Plain server answer: ret "0" means done.
 */
public class CommonBean {
    private String ret;

    public String getRet() {
        return ret;
    }
}
