package com.belroto.partnertaylankayaofficial.models;

/**
 * The row under a poll's options (its date and vote count).
 */
public class SurveyBottomItem {
    String text;

    public SurveyBottomItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
