/*
 * Holds one feed or blog entry. The core fields are fixed by the constructor, while likes, the
 * liked state, comment data, the blog title and the image size can be set afterward. The defaults
 * cover entries that never receive those values: an empty blog title, "0" total comments, a null
 * comment, liked false, and zero width, height and ratio.
 */
package com.belroto.partnertaylankayaofficial.models;

/**
 * One entry of the social feed or the blog, with its first comment when one was asked for.
 */
public class SocialFeedItem {
    String id;
    String likes;
    String avatar;
    String date;
    String platform;
    String image;
    String name;
    String url;
    String content;
    String video;
    String type;

    /**
     * This starts empty rather than null, so reading it needs no null test when setBlogTitle is
     * never called.
     */
    String blogTitle = "";
    /**
     * This is null until setComment is called, so callers must check it before reading through it.
     */
    Comment.Normal comment;
    /**
     * This is text like likes, and it defaults to "0" so a count can be shown before one is set.
     */
    String totalComments = "0";
    boolean liked;
    /**
     * Nothing here computes ratio from width and height; each is stored as set. With int division,
     * 1080 / 720 gives 1, so a ratio derived from these fields needs a double division to get 1.5.
     */
    int width;
    int height;
    double ratio;

    public SocialFeedItem(String id, String likes, String avatar, String date, String platform, String image,
                          String name, String url, String content, String video, String type) {
        this.id = id;
        this.likes = likes;
        this.avatar = avatar;
        this.date = date;
        this.platform = platform;
        this.image = image;
        this.name = name;
        this.url = url;
        this.content = content;
        this.video = video;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Likes is a string, so a caller changing the count parses, adjusts and writes it back, for
     * example "12" to "13".
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDate() {
        return date;
    }

    public String getPlatform() {
        return platform;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

    public String getType() {
        return type;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public Comment.Normal getComment() {
        return comment;
    }

    public void setComment(Comment.Normal comment) {
        this.comment = comment;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
