/*
 * Groups the row types of a wall list as static nested classes. Normal is one post: the
 * constructor sets its content fields, and setters or public fields set its like, pin and sponsor
 * flags, its size and ratio, a video item and its player state afterward. Header is fixed once
 * built, and VideoHeader is too, apart from its public status flag. A Normal instance holds a
 * MediaPlayer and an ImageView as well as data, so it carries Android objects along with the post.
 */
package com.belroto.partnertaylankayaofficial.models;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belroto.core.models.Item;

/**
 * Rows of a wall: the posts, the header row (hashtag and message) and the header row that shows
 * the state of the user's own video upload.
 */
public class Wall {

    /**
     * One wall post: a text, an image or a video, maybe pinned by the channel or sponsored.
     */
    public static class Normal {
        String id;
        /**
         * Public and also exposed through a getter and setter, so it can be changed by either
         * route.
         */
        public String userid;
        String avatar;
        String name;
        String date;
        String message;
        String likes;
        String image;
        String type;
        String hates;
        /**
         * Public and set by the constructor; it holds whatever Comment.Normal the caller passed,
         * including null.
         */
        public Comment.Normal commentNormal;
        Badge badge;

        /**
         * Defaults to "0" for posts whose count is never set; it is stored as text like likes and
         * hates.
         */
        String totalComments = "0";
        boolean liked;
        /**
         * A flag separate from liked, set only through setLikedByPartner; both start false.
         */
        boolean likedByPartner;
        boolean pinned;
        /**
         * Empty by default rather than null, so it can be read without a null check when
         * setPinnedString was never called.
         */
        String pinnedString = "";
        /**
         * Public and also has a getter and setter; it starts false.
         */
        public boolean sponsored;
        // set only for a sponsored pin; the lists tell such a post by a non-null redirection and view
        String redirection;
        /**
         * Defaults to empty text and has a setter but no getter, so readers use the public field
         * directly.
         */
        public String click = "";
        String view;
        /**
         * Width, height and ratio are set independently; nothing keeps ratio in step with the
         * other two, so each must be set on its own.
         */
        int width;
        int height;
        double ratio;
        /**
         * Item.Video is stored only by the setVideo overload that takes one, and it stays null
         * until that is called.
         */
        Item.Video video;

        // The player of a video post, and its loading image, once the list has shown it
        public boolean isVideo;
        /**
         * Starts false and is set through setSoundOn or by writing the field directly.
         */
        public boolean isSoundOn;
        /**
         * Not created here: it stays null until code outside the class assigns it, and nothing in
         * this class releases it.
         */
        public MediaPlayer mediaPlayer;
        public ImageView imgVideoLoading;

        public Normal(String id, String userid, String avatar, String name, String date, String message,
                      String likes, String image, String type, String hates, Comment.Normal commentNormal, Badge badge) {
            this.id = id;
            this.userid = userid;
            this.avatar = avatar;
            this.name = name;
            this.date = date;
            this.message = message;
            this.likes = likes;
            this.image = image;
            this.type = type;
            this.hates = hates;
            this.commentNormal = commentNormal;
            this.badge = badge;
        }

        public String getId() {
            return id;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public Badge getBadge() {
            return badge;
        }

        public void setBadge(Badge badge) {
            this.badge = badge;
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

        public boolean isLikedByPartner() {
            return likedByPartner;
        }

        public void setLikedByPartner(boolean likedByPartner) {
            this.likedByPartner = likedByPartner;
        }

        public boolean isPinned() {
            return pinned;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public String getPinnedString() {
            return pinnedString;
        }

        public void setPinnedString(String pinnedString) {
            this.pinnedString = pinnedString;
        }

        public boolean isSponsored() {
            return sponsored;
        }

        public void setSponsored(boolean sponsored) {
            this.sponsored = sponsored;
        }

        public String getRedirection() {
            return redirection;
        }

        public void setRedirection(String redirection) {
            this.redirection = redirection;
        }

        public void setClick(String click) {
            this.click = click;
        }

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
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

        public Item.Video getVideo() {
            return video;
        }

        public void setVideo(Item.Video video) {
            this.video = video;
        }

        /**
         * Overloads setVideo: this form only sets isVideo and leaves the Item.Video field
         * untouched, so passing false does not clear a stored video.
         */
        public void setVideo(boolean isVideo) {
            this.isVideo = isVideo;
        }

        /**
         * Writes the public isSoundOn field; there is no getter, so readers use the field.
         */
        public void setSoundOn(boolean soundOn) {
            this.isSoundOn = soundOn;
        }
    }

    /**
     * The row on top of the wall.
     */
    public static class Header {
        /**
         * Both header fields are fixed at construction and have only getters.
         */
        String hashtag;
        String message;

        public Header(String hashtag, String message) {
            this.hashtag = hashtag;
            this.message = message;
        }

        public String getHashtag() {
            return hashtag;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The row that tells the user how the upload of their video goes; status is false once it
     * failed.
     */
    public static class VideoHeader {
        String name;
        String avatar;
        String message;
        String date;
        /**
         * Public and mutable while the other fields are fixed, so the same row can switch to the
         * failed state without being rebuilt.
         */
        public boolean status;

        /**
         * Every argument is stored as passed; status is the only value that can change later.
         */
        public VideoHeader(String name, String avatar, String message, String date, boolean status) {
            this.name = name;
            this.avatar = avatar;
            this.message = message;
            this.date = date;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMessage() {
            return message;
        }

        public String getDate() {
            return date;
        }
    }
}
