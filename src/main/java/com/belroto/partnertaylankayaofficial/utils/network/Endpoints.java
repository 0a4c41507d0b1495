/*
 * Builds the full URL strings for the backend's JSON API by joining a shared base, an action name
 * and query parameters. Read methods append their arguments in a fixed order, mostly ending with v
 * and lang, and list methods hard-code perPage=15. Write actions such as save, like, hate and
 * delete take no arguments and return the base plus the action name alone. Video uploads alone use
 * a separate host. Nothing is stored between calls, so each method's result depends only on its
 * arguments.
 */
package com.belroto.partnertaylankayaofficial.utils.network;

/**
 * Class used to hold all endpoints used to fetch data from backend
 */

public class Endpoints {
    //API endpoints
    private static final String BASE_URL = "https://panel.videoportal.example/json/newapi/";
    /**
     * A complete upload URL on its own host; uploadVideo returns it unchanged, while every other
     * method appends its action to BASE_URL.
     */
    private static final String UPLOAD_VIDEO_BASE_URL = "https://up.videoportal.example/mobile/wall.php";

    public static String getEventTemplates(String lang, String v) {
        // Arguments are joined exactly as given, with no URL encoding, so values containing &, =,
        // # or spaces must be encoded by the caller; a null argument becomes the text null in the
        // URL.
        return BASE_URL + "getEventTemplates" + "?v=" + v + "&lang=" + lang;
    }

    public static String getLiveEvent(String user, String device, String platform, String lang, String v) {
        return BASE_URL + "getLiveEvent" + "?user=" + user + "&device=" + device +
                "&platform=" + platform + "&v=" + v + "&lang=" + lang;
    }

    /**
     * Uses the same getLiveEvent action as getLiveEvent but leaves out the device parameter.
     */
    public static String getLiveEventBasic(String user, String platform, String lang, String v) {
        return BASE_URL + "getLiveEvent" + "?user=" + user + "&platform=" + platform + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannel(String id, String lang, String v) {
        return BASE_URL + "getChannel" + "?id=" + id + "&v=" + v + "&lang=" + lang;
    }

    // endpoints used to play/search video(s)
    public static String getChannelVideo(String id, String lang, String v, String deviceType) {
        return BASE_URL + "getChannelVideo" + "?id=" + id + "&deviceType=" + deviceType + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelSearchResults(String user, String query, String lang, String v) {
        // query goes in raw, and device=android and perPage=15 are fixed, so every search URL asks
        // for 15 results per page.
        return BASE_URL + "getChannelSearchResults" + "?user=" + user + "&query=" + query + "&device=android&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelVideoSimilars(String video, String lang, String user, String v) {
        return BASE_URL + "getChannelVideoSimilars" + "?video=" + video + "&user=" + user + "&device=android&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelPlaylist(String id, String lang, String v) {
        return BASE_URL + "getChannelPlaylist" + "?id=" + id + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelVideos(String user, String sort, int page, String lang, String v) {
        // page is an int, so string concatenation writes its decimal form; for example user u,
        // sort s, page 2, lang en and v 1 give BASE_URL +
        // getChannelVideos?user=u&sort=s&page=2&perPage=15&v=1&lang=en.
        return BASE_URL + "getChannelVideos" + "?user=" + user + "&sort=" + sort + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * Returns only the action URL with no query string; the same holds for the other no-argument
     * actions below, so none of their data is carried in the URL.
     */
    public static String saveChannelAppMessage() {
        return BASE_URL + "saveChannelAppMessage";
    }

    public static String registerPartnerAppAndroidDevice() {
        return BASE_URL + "registerPartnerAppAndroidDevice";
    }

    public static String getChannelFeedSingle(String id, String lang, String v) {
        // A single post uses the getChannelFeedPost action, not getChannelFeed, and puts lang
        // before v.
        return BASE_URL + "getChannelFeedPost" + "?id=" + id + "&lang=" + lang + "&v=" + v;
    }

    public static String getChannelFeed(String id, int page, String platform, String lang, String v) {
        // platform is dereferenced, so it must not be null; an empty string leaves the platform
        // parameter out. For example id 42, page 2, platform empty, lang en and v 1 give BASE_URL
        // + getChannelFeed?id=42&page=2&perPage=15&v=1&lang=en, while platform blog adds
        // &platform=blog at the end.
        if (platform.equals("")) {
            return BASE_URL + "getChannelFeed" + "?id=" + id + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang;
        } else {
            return BASE_URL + "getChannelFeed" + "?id=" + id + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang + "&platform=" + platform;
        }
    }

    public static String getLeaderboard(String channel, String user, String timeline, int page, String lang, String v) {
        return BASE_URL + "getLeaderboard" + "?channel=" + channel + "&timeline=" + timeline +
                "&page=" + page + "&user=" + user + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelPoll(String id, String lang, String v) {
        return BASE_URL + "getChannelPoll" + "?id=" + id + "&v=" + v + "&lang=" + lang;
    }

    public static String getLeaderboardActivities(String v) {
        return BASE_URL + "getLeaderboardActivities" + "?v=" + v + "&lang";
    }

    /**
     * First request for a wall: the same as getChannelWall but without lastTs; follow-up requests
     * pass a lastTs value through getChannelWall.
     */
    public static String getChannelWallInitial(String id, String nid, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall" + "?id=" + id + "&nid=" + nid + "&platform=" + platform +
                "&streaming=" + streaming + "&network=" + network + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWall(String id, String lastTs, String nid, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall" + "?id=" + id + "&nid=" + nid + "&platform=" + platform +
                "&streaming=" + streaming + "&network=" + network + "&lastTs=" + lastTs + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * The user variants drop nid and add user after lastTs; the Initial form below likewise omits
     * lastTs.
     */
    public static String getChannelWallUser(String user, String id, String lastTs, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall" + "?id=" + id + "&platform=" + platform +
                "&streaming=" + streaming + "&network=" + network + "&lastTs=" + lastTs + "&user=" + user + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWallUserInitial(String user, String id, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall" + "?id=" + id + "&platform=" + platform +
                "&streaming=" + streaming + "&network=" + network + "&user=" + user + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelBlog(String id, int page, String network, String lang, String v) {
        // Reuses the getChannelFeed action with platform fixed to blog and an added network
        // parameter, so it differs from getChannelFeed called with platform blog only in network
        // and parameter order.
        return BASE_URL + "getChannelFeed" + "?id=" + id + "&platform=blog&network=" + network + "&page=" + page + "&perPage=15" + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWallPost(String post, String streaming, String network, String platform, String lang, String v) {
        // Unlike the wall list calls, a single post request sends no perPage.
        return BASE_URL + "getChannelWallPost" + "?post=" + post + "&streaming=" + streaming + "&platform=" + platform + "&network=" + network + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWallPostCommentsInitial(String post, String lang, String v) {
        // Initial and later comment pages share one action and differ only in whether lastTs is
        // sent; getChannelFeedCommentsInitial and getChannelFeedComments pair up the same way.
        return BASE_URL + "getChannelWallPostComments" + "?post=" + post + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelWallPostComments(String post, String lastTs, String lang, String v) {
        return BASE_URL + "getChannelWallPostComments" + "?post=" + post + "&lastTs=" + lastTs + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelFeedCommentsInitial(String post, String lang, String v) {
        return BASE_URL + "getChannelFeedComments" + "?post=" + post + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelFeedComments(String post, String lastTs, String lang, String v) {
        return BASE_URL + "getChannelFeedComments" + "?post=" + post + "&lastTs=" + lastTs + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelCalendarEvents(String id, String lang, String v, int page) {
        // page is last in the signature but is placed after perPage in the query.
        return BASE_URL + "getChannelCalendarEvents?id=" + id + "&v=" + v + "&perPage=15" + "&page=" + page + "&lang=" + lang;
    }

    public static String getChannelItems(String id, String lang, String v) {
        return BASE_URL + "getChannelItems?id=" + id + "&v=" + v + "&lang=" + lang;
    }

    public static String getUser(String channel, String user, String lang, String v) {
        return BASE_URL + "getUser?channel=" + channel + "&user=" + user + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelRecommendedApps(String id, String platform, String lang, String v) {
        return BASE_URL + "getChannelRecommendedApps?id=" + id + "&platform=" + platform + "&v=" + v + "&lang=" + lang;
    }

    /**
     * The method name and the action differ: this returns the saveAuth action.
     */
    public static String saveUserAuth() {
        return BASE_URL + "saveAuth";
    }

    public static String saveChannelWallPost() {
        return BASE_URL + "saveChannelWallPost";
    }

    public static String saveChannelFeedComment() {
        return BASE_URL + "saveChannelFeedComment";
    }

    public static String saveChannelPollVote() {
        return BASE_URL + "saveChannelPollVote";
    }

    public static String saveChannelItemPurchase() {
        return BASE_URL + "saveChannelItemPurchase";
    }

    public static String saveChannelWallPostComment() {
        return BASE_URL + "saveChannelWallPostComment";
    }

    public static String likeChannelFeedItem() {
        return BASE_URL + "likeChannelFeedItem";
    }

    public static String likeChannelWallPostComment() {
        return BASE_URL + "likeChannelWallPostComment";
    }

    public static String likeChannelWallPost() {
        return BASE_URL + "likeChannelWallPost";
    }

    public static String likeChannelCalendarEvent() {
        return BASE_URL + "likeChannelCalendarEvent";
    }

    public static String hateChannelWallPost() {
        return BASE_URL + "hateChannelWallPost";
    }

    public static String hateChannelWallPostComment() {
        return BASE_URL + "hateChannelWallPostComment";
    }

    public static String hateChannelFeedComment() {
        return BASE_URL + "hateChannelFeedComment";
    }

    public static String likeChannelFeedComment() {
        return BASE_URL + "likeChannelFeedComment";
    }

    public static String deleteChannelWallPostComment() {
        return BASE_URL + "deleteChannelWallPostComment";
    }

    public static String deleteChannelWallPost() {
        return BASE_URL + "deleteChannelWallPost";
    }

    public static String deleteChannelFeedComment() {
        return BASE_URL + "deleteChannelFeedComment";
    }

    /**
     * Image uploads stay on BASE_URL under the uploadWallPostImage action, while videos go to the
     * separate upload host.
     */
    public static String uploadImage() {
        return BASE_URL + "uploadWallPostImage";
    }

    public static String uploadVideo() {
        return UPLOAD_VIDEO_BASE_URL;
    }
}
