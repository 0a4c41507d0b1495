/*
 * Holds one recommended app as text fields that are set once in the constructor and read through
 * getters; there are no setters.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One recommended app: title, id, icon, store rating (value and count, as text) and its Android
 * package.
 */
public class CrossPromotion {
    String title;
    String id;
    String icon;
    /**
     * Rating value and count are strings, so parse them before sorting or comparing: as text, "10"
     * sorts before "9".
     */
    String ratingValue;
    String ratingCount;
    String android;

    public CrossPromotion(String title, String id, String icon, String ratingValue, String ratingCount, String android) {
        this.title = title;
        this.id = id;
        this.icon = icon;
        this.ratingValue = ratingValue;
        this.ratingCount = ratingCount;
        this.android = android;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public String getAndroid() {
        return android;
    }
}
