/*
 * Carries a name, an address, a separate search_address and a selected flag as plain mutable
 * properties, with no validation or defaults.
 */
package com.brivaza.gifmaker.bean;

public class SearchEngineBean {
    private String address;
    private String name;
    private boolean isSelected;

    /**
     * Kept apart from address and reached only through getSearch_address and setSearch_address,
     * which keep the underscore name.
     */
    private String search_address;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getSearch_address() {
        return search_address;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearch_address(String search_address) {
        this.search_address = search_address;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
