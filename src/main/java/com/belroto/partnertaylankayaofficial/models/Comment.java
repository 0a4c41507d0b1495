package com.belroto.partnertaylankayaofficial.models;

/**
 * Rows of a comment list: the comments themselves, the header row above them and the footer row
 * below.
 */
public class Comment {

    /**
     * One comment on a post. Likes and hates are kept as text, as the server sends them.
     */
    public static class Normal {
        String id;
        String postId;
        String comment;
        String userId;
        String userName;
        String userAvatar;
        String sentAt;
        String sentAtTs;
        Badge badge;
        String likes = "0";
        String hates = "0";
        boolean liked;

        // The user this comment answers; both are null when there is none
        public String mentionedUserId;
        public String mentionedUsername;

        public Normal(String id, String postId, String comment, String userId, String userName, String userAvatar,
                      String sentAt, String sentAtTs, Badge badge) {
            this.id = id;
            this.postId = postId;
            this.comment = comment;
            this.userId = userId;
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.sentAt = sentAt;
            this.sentAtTs = sentAtTs;
            this.badge = badge;
        }

        public String getId() {
            return id;
        }

        public String getComment() {
            return comment;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getSentAt() {
            return sentAt;
        }

        public Badge getBadge() {
            return badge;
        }

        public void setBadge(Badge badge) {
            this.badge = badge;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public void setHates(String hates) {
            this.hates = hates;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public boolean hasMention() {
            return mentionedUsername != null;
        }
    }

    /**
     * The row above the comments.
     */
    public static class Header {
    }

    /**
     * The row below the comments.
     */
    public static class Footer {
    }
}
