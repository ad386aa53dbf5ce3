package com.brivaza.gifmaker.bean;

/**
 * User group config (config key user_group): the QQ group shown and the key to join it.
 */
public class UserGroupBean {
    private String groupName;
    private String groupNumber;
    private String groupKey;

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getGroupKey() {
        return groupKey;
    }
}
