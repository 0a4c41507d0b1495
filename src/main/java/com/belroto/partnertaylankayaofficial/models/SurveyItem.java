package com.belroto.partnertaylankayaofficial.models;

/**
 * One option of a poll: its votes as text, its share of all votes in percent and whether this
 * user voted for it.
 */
public class SurveyItem {
    String id;
    String label;
    String votes;
    String image;
    int percentage;
    boolean status;

    public SurveyItem(String id, String label, String votes, String image) {
        this.id = id;
        this.label = label;
        this.votes = votes;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getImage() {
        return image;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
