package com.belroto.partnertaylankayaofficial.models;

/**
 * The header of a profile: avatar, name, coin balance and this week's points.
 */
public class Profile {
    String avatar;
    String name;
    int coin;
    int points;

    public Profile(String avatar, String name, int coin, int points) {
        this.avatar = avatar;
        this.name = name;
        this.coin = coin;
        this.points = points;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getCoin() {
        return coin;
    }

    public int getPoints() {
        return points;
    }
}
