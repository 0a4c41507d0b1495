/*
 * Describes one activity that earns points, fixed at construction. Only description, image and
 * points have getters, so the event and popup fields can be read only from inside this package.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One activity that earns leaderboard points, with the popup shown when it is done.
 */
public class LeaderboardPointTableItem {
    String id;
    String description;
    String image;
    String points;
    String event;
    /**
     * No check ties hasPopup to the popup fields; all three are stored as passed whether the flag
     * is true or false.
     */
    boolean hasPopup;
    String popupTitle;
    String popupDescription;
    /**
     * Kept as text, so it must be parsed before it is used as a delay.
     */
    String popupTimeout;

    public LeaderboardPointTableItem(String id, String description, String image, String points, String event,
                                     boolean hasPopup, String popupTitle, String popupDescription, String popupTimeout) {
        this.id = id;
        this.description = description;
        this.image = image;
        this.points = points;
        this.event = event;
        this.hasPopup = hasPopup;
        this.popupTitle = popupTitle;
        this.popupDescription = popupDescription;
        this.popupTimeout = popupTimeout;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPoints() {
        return points;
    }
}
