/*
 * Holds one set of live details as plain strings plus four string-to-string maps, all set through
 * a single all-arguments constructor and read or replaced through getters and setters. Nothing is
 * parsed, copied or validated here; every value is kept exactly as passed in.
 */
package com.belroto.partnertaylankayaofficial.models;

import java.util.HashMap;

public class LiveDetails {
    String wholeObject;
    /**
     * The only constructor overwrites this empty map, like the other three map initializers, so
     * passing null there leaves the field null.
     */
    HashMap<String, String> chatValues = new HashMap<>();
    String error;
    HashMap<String, String> settingsValues = new HashMap<>();
    String status;
    HashMap<String, String> streamValues = new HashMap<>();

    String viewers;
    String ttl;
    HashMap<String, String> bannerValues = new HashMap<>();

    public LiveDetails(String wholeObject, HashMap<String, String> chatValues, String error,
                       HashMap<String, String> settingsValues, String status, HashMap<String, String> streamValues, String viewers, String ttl, HashMap<String, String> bannerValues) {
        // The maps are stored by reference, so later changes the caller makes to them show through
        // the getters.
        this.wholeObject = wholeObject;
        this.chatValues = chatValues;
        this.error = error;
        this.settingsValues = settingsValues;
        this.status = status;
        this.streamValues = streamValues;
        this.viewers = viewers;
        this.ttl=ttl;
        this.bannerValues=bannerValues;
    }

    public String getWholeObject() {
        return wholeObject;
    }

    public void setWholeObject(String wholeObject) {
        this.wholeObject = wholeObject;
    }

    /**
     * Each map getter returns the stored map itself, so edits made through it change this object's
     * state.
     */
    public HashMap<String, String> getBannerValues() {
        return bannerValues;
    }

    public void setBannerValues(HashMap<String, String> bannerValues) {
        this.bannerValues = bannerValues;
    }

    /**
     * Kept as an unparsed String, like viewers, so any numeric conversion is left to callers.
     */
    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public HashMap<String, String> getChatValues() {
        return chatValues;
    }

    public void setChatValues(HashMap<String, String> chatValues) {
        this.chatValues = chatValues;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public HashMap<String, String> getSettingsValues() {
        return settingsValues;
    }

    public void setSettingsValues(HashMap<String, String> settingsValues) {
        this.settingsValues = settingsValues;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, String> getStreamValues() {
        return streamValues;
    }

    public void setStreamValues(HashMap<String, String> streamValues) {
        this.streamValues = streamValues;
    }

    public String getViewers() {
        return viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

}
