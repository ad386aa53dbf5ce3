/*
 * Holds a reply made of a ret string, a msg string and a list of string data, read and written
 * through plain getters and setters with no checks or defaults.
 */
package com.brivaza.gifmaker.bean;

import java.util.List;

public class HotLabelBean {
    private String ret;
    private String msg;
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
