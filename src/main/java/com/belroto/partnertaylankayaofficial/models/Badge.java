package com.belroto.partnertaylankayaofficial.models;

/**
 * A badge a user has bought: the item id, when it expires and its image.
 */
public class Badge {
    String item;
    String expires;
    String image;

    public Badge(String item, String expires, String image) {
        this.item = item;
        this.expires = expires;
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
