/*
 * A mutable holder filled field by field through setters, since only the implicit empty
 * constructor exists. Any field that is never set stays null, or 0 for position.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One user on the leaderboard; a sign-in also hands back the signed-in user as one.
 */
public class LeaderboardUser {
    String userId;
    /**
     * The token can be written but has no getter, so code outside this package cannot read it
     * back.
     */
    String accessToken;
    String name;
    String avatar;
    String point;
    /**
     * Position is an int while point stays text, so ranking by point needs parsing, but ranking by
     * position does not.
     */
    int position;
    Badge badge;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }
}
