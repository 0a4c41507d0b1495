/*
 * Gathers the result hooks for network requests into one class in which every method has an empty
 * body, so a subclass overrides only the results it needs and the rest do nothing. The class is
 * abstract but declares no abstract methods, so it is used only through a subclass. The hooks
 * carry parsed data: playlists, lists typed as Object, model objects, or ids and status values.
 */
package com.belroto.partnertaylankayaofficial.utils.network;

import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.CrossPromotion;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.models.Profile;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.models.Wall;

import java.util.ArrayList;

public abstract class RequestHelperListener {
    public void onEventsFetched(Events eventsFetched) {

    }

    public void onLiveEventsFetched(LiveDetails liveDetailsFetched) {

    }

    /**
     * Delivers seven status ints and three lists in one call; an override must read them by
     * position, in the order declared.
     */
    public void onChannelDetailsParsed(int accountSaveStatus, int pollStatus, int sponsorStatus, int newsStatus, int playlistStatus, int youStatus, int calendarStatus, ArrayList<Integer> liveCounts, ArrayList<Object> calendarEventLiveData, ArrayList<Object> weekItems) {
    }

    public void onWidgetPlaylistFetched(Item.Playlist playlist) {
    }

    public void onUserPlaylistFetched(Item.Playlist playlistData, String user) {
    }

    public void onWeeklyMostWatchedFetched(Item.Playlist playlist) {
    }

    public void onSimilarVideosFetched(Item.Playlist playlist) {
    }

    public void onSocialFeedFetched(ArrayList<Object> list, int total) {}

    public void onUserSaved(LeaderboardUser user) {
    }

    public void onTimelineFetched(ArrayList<LeaderboardUser> timelineUsers) {
    }

    public void onSurveyVoted() {
    }

    public void onSurveyRefresh(ArrayList<Object> refreshPollQuestions) {
    }

    public void onLeaderboardActivitiesFetched(ArrayList<Object> activities) {
    }

    public void onWallFetched(ArrayList<Object> galleryOrWallNormal, String channelName, boolean refresh) {}

    public void onCommentItemAdded() {
    }

    public void onVideoSearched(Item.Playlist playlist) {

    }

    public void onItemAddFailed() {

    }

    public void onChannelItemsFetched(ArrayList<ChannelItems> channelItems) {
    }

    public void onChannelItemAdded(String id, boolean showInActivity) {

    }

    /**
     * lastTs has the same name as the lastTs argument of Endpoints.getChannelWallPostComments and
     * can be passed back to it to ask for the next page; onFeedPostCommentsFetched pairs with
     * getChannelFeedComments in the same way.
     */
    public void onWallPostCommentsFetched(ArrayList<Object> wallPostComments, String lastTs) {

    }

    public void onWallItemAdded(String wallItemId) {

    }

    public void onVideoUploaded(String videoId) {

    }

    public void onDeleteFinished() {

    }

    public void onVideoDataFetched(Item.Video video, long duration) {

    }

    public void onCalendarEventsFetched(ArrayList<Object> calendarEvents) {
    }

    /**
     * Both failure hooks receive only a tag string, not an exception, so an override can tell
     * failures apart only by that tag and by which hook fires.
     */
    public void onVideoDataParseFailed(String tag) {
    }

    public void onVideoDataReadFailed(String tag) {
    }

    public void onBadgePurchased(String id, String name, String icon, String points, String obtainedPoints) {

    }

    public void onSingleWallPostFetched(Wall.Normal activeWallPost) {
    }

    public void onCrossPromotionFetched(ArrayList<CrossPromotion> promoData) {
    }

    public void onVideoStatusChanged(String id, String status) {
    }

    public void onSingleFeedFetched(SocialFeedItem item, boolean comments) {

    }

    public void onFeedPostCommentsFetched(ArrayList<Object> feedPostComments, String lastTs) {

    }

    public void onProfileFetched(Profile profileData) {
    }
}
