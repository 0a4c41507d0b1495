/*
 * Holds one calendar event. The details are fixed at construction, while the like count and the
 * liked flag can change through their setters, so a shown item can be updated in place without
 * being rebuilt.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One event of the calendar; start and finish are Unix seconds as text, startStr the day shown
 * above it.
 */
public class EventTimelineItem {
    String id;
    String name;
    String description;
    String icon;
    String iconURL;
    /**
     * Start and finish must be parsed to numbers before they are compared or used in date math. As
     * strings, "999" sorts after "1000".
     */
    String start;
    String finish;
    /**
     * Likes stays text, so a setLikes caller parses, adjusts and writes back, for example "4" to
     * "5".
     */
    String likes;
    String startStr;
    /**
     * The constructor does not set this, so it starts false until setLiked is called.
     */
    boolean liked;

    public EventTimelineItem(String id, String name, String description, String icon, String iconURL,
                             String start, String finish, String likes, String startStr) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.iconURL = iconURL;
        this.start = start;
        this.finish = finish;
        this.likes = likes;
        this.startStr = startStr;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getStart() {
        return start;
    }

    public String getFinish() {
        return finish;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getStartStr() {
        return startStr;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
