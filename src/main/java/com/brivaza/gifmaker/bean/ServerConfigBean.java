/*
 * Wraps a list of nested TyepfaceSiteBean entries under the typeface_site property, where each
 * entry is a name and site string pair; both levels are plain getters and setters.
 */
package com.brivaza.gifmaker.bean;

import java.util.List;

public class ServerConfigBean {
    private List<TyepfaceSiteBean> typeface_site;

    public List<TyepfaceSiteBean> getTypeface_site() {
        return typeface_site;
    }

    public void setTypeface_site(List<TyepfaceSiteBean> typeface_site) {
        this.typeface_site = typeface_site;
    }

    /**
     * Static nested class, so entries can be created without an outer ServerConfigBean instance.
     */
    public static class TyepfaceSiteBean {
        private String name;
        private String site;

        public String getName() {
            return name;
        }

        public String getSite() {
            return site;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSite(String site) {
            this.site = site;
        }
    }
}
