package com.brivaza.gifmaker.bean;

import java.util.List;

/**
 * Audit info (config key app_audit_info): the channels whose build of this version is under review, for all
 * ads (channel) or for the splash ad only (splash_limit).
 */
public class ClearVersion {
    private List<Audit> audit;

    public List<Audit> getAudit() {
        return audit;
    }

    public static class Audit {
        private List<String> channel;
        private int version;
        private List<String> splash_limit;

        public List<String> getChannel() {
            return channel;
        }

        public int getVersion() {
            return version;
        }

        public List<String> getSplash_limit() {
            return splash_limit;
        }
    }
}
