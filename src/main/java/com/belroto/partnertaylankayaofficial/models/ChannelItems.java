/*
 * Holds one channel item exactly as received, with every value kept as text. There are no setters,
 * so an instance never changes after construction.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One virtual item of the channel that users buy with coins.
 */
public class ChannelItems {
    String cost;
    String currency;
    String image;
    String id;
    String name;
    String status;

    /**
     * Arguments are stored in the order given, with no parsing or null checks. Cost stays a
     * string, so a caller must parse it before any arithmetic such as comparing it with a coin
     * balance.
     */
    public ChannelItems(String cost, String currency, String image, String id, String name, String status) {
        this.cost = cost;
        this.currency = currency;
        this.image = image;
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getCost() {
        return cost;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
