package com.brivaza.gifmaker.bean;

/**
 * Value of the "user_group" config: the QQ group shown and joined by UserGroupActivity.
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
