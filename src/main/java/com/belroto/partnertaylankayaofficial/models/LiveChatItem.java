package com.belroto.partnertaylankayaofficial.models;

/**
 * One message of the live chat: who sent it, on which platform, and where it came from (a
 * "virtualitem" message carries an item id as its text).
 */
public class LiveChatItem {
    String username;
    String message;
    String avatar;
    String chatPlatform;
    String from;

    public LiveChatItem(String username, String message, String avatar, String chatPlatform, String from) {
        this.username = username;
        this.message = message;
        this.avatar = avatar;
        this.chatPlatform = chatPlatform;
        this.from = from;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChatPlatform() {
        return chatPlatform;
    }

    public String getFrom() {
        return from;
    }
}
