/*
 * Inflates every layout named in LAYOUTS under the app theme and checks it against its spec
 * string. For each spec, the id must exist as a resource and be found in the inflated tree. The
 * view must be an instance of the named class and, after a caret, must have a parent of the named
 * class. A leading "!" instead requires the id to be absent from that layout. Class names are
 * resolved by type() through the PACKAGES prefixes and ids by id(), and after the table the test
 * checks child order in activity_main, two background drawables, the main menu and two font
 * assets.
 */
package com.belroto.partnertaylankayaofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.metaballmenulib.MetaballMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code inflates opens, and holds the views its code looks up, with the types the
 * code casts them to ("Type id"; "Type id^Parent" where the code casts the parent or the layout
 * params; "!id" where the code counts on the view being absent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * Shared by layout_item_wall, layout_item_wall_noimage and layout_item_wall_video; it ends in
     * ", " so a layout-specific spec can follow directly, e.g. WALL + "!imgPicture" reads "...,
     * WebView adWebView, !imgPicture".
     */
    private static final String WALL = "RelativeLayout mainLayout, ImageView imgDelete, ImageView imgLike, RelativeLayout likeLayout,"
            + " ImageView imgGift, RelativeLayout commentLayout, RelativeLayout layoutLastComment, ImageView imgComment,"
            + " ImageView imgAvatarLastComment, TextView txtViewComment, TextView txtViewLastComment, ImageView imgBadge,"
            + " RelativeLayout layoutIndicator, ImageView imgIndicator, ImageView imgPartnerLike, ImageView imgSecondIndicator,"
            + " TextView txtViewTitle, TextView txtViewMessage, TextView txtViewDate, ImageView imgAvatar, TextView txtViewLikeCount,"
            + " ImageView imgBadgeLastComment, WebView adWebView, ";
    /**
     * Shared by the social feed item layouts; like WALL it ends in ", ", and each variant then
     * requires imgPicture, forbids it with "!", or adds further views.
     */
    private static final String FEED = "RelativeLayout rootView, TextView txtViewTitle, TextView txtViewMessage, TextView txtViewDate,"
            + " ImageView imgAvatar, TextView txtViewLikeCount, ImageView imgLike, RelativeLayout redirectLayout, RelativeLayout likeLayout,"
            + " RelativeLayout commentLayout, ImageView imgBadgeLastComment, TextView txtViewLastComment, RelativeLayout layoutLastComment,"
            + " ImageView imgAvatarLastComment, TextView txtViewCommentCount, ";
    /**
     * Shared by the small and big wall headers, with no trailing separator, so the big header's
     * addition starts with its own ", "; without it the two would run together as "RelativeLayout
     * clickVirtualLayoutTextView txtTitle", whose third part would then be taken as a parent
     * class.
     */
    private static final String HEADER = "LinearLayout bottomLayout, LinearLayout bottomVirtualLayout, RelativeLayout clickMessageLayout,"
            + " RelativeLayout clickPhotoLayout, RelativeLayout clickVideoLayout, RelativeLayout clickVirtualMessageLayout,"
            + " RelativeLayout clickVirtualPhotoLayout, RelativeLayout clickVirtualVideoLayout, RelativeLayout clickVirtualLayout";
    /**
     * The regular and the last leaderboard user rows are held to the same six views.
     */
    private static final String USER_ROW = "ImageView imgBadge, ImageView imgAvatar, ImageView imgUserRanking, TextView txtUserItemPoint,"
            + " TextView txtUserItemName, TextView txtUserPosition";
    /**
     * Likewise both point-table rows, regular and last, share this spec.
     */
    private static final String POINT_ROW = "ImageView imgPointTable, TextView txtPointTableItemDesc, TextView txtPointTableItemPoint";
    private static final String GOOGLE_AD = "RelativeLayout mainLayout, RelativeLayout containerLayout, ProgressBar progressBar";
    /**
     * The balance bar at the top of the virtual item dialogs; it ends in ", " because every use
     * appends more specs.
     */
    private static final String USER_BAR = "TextView txtBalance, RelativeLayout topPointsLayout, ImageView imgAvatar, ImageView imgBadge, ";
    /**
     * Builds on USER_BAR, so both badge dialogs must also carry the balance bar; the portrait and
     * landscape badge layouts differ only in imgMain, required in one and forbidden in the other.
     */
    private static final String BADGE = "TextView txtTitle, TextView txtMessageTitle, TextView txtMessage, TextView txtPoint, TextView txtGoBack,"
            + " TextView txtClose, ImageView imgCoin, " + USER_BAR;

    /**
     * Each row pairs a layout resource name with a comma-separated spec string; an empty spec, as
     * for layout_item_comment_empty, only checks that the layout inflates.
     */
    private static final String[][] LAYOUTS = {
        {"activity_main", "ProgressBar progressBar3^RelativeLayout, ImageView splashImage, RelativeLayout layoutSplash, TextView loadingText,"
                + " ImageView splashIcon, ImageView splashImageSponsor, WebView adWebView^RelativeLayout, TextView splashText, MetaballMenu metaBallMenu,"
                + " MetaballMenuImageView metaBallItemZero, MetaballMenuImageView metaBallItemOne, MetaballMenuImageView metaBallItemTwo,"
                + " MetaballMenuImageView metaBallItemThree, MetaballMenuImageView metaBallItemFour, LinearLayout top_view,"
                + " ImageView leaderboardPopupCloseImageView, TextView leaderboardPopupMessageTextView, TextView leaderboardPopupTitleTextView,"
                + " RelativeLayout leaderboardPopupLayout, WebView webViewCompanion, ImageButton imgButtonWebViewBelowPlayerClose,"
                + " RelativeLayout layoutWebViewBelowPlayer, RelativeLayout layoutLiveLoading, View overlayCompanion,"
                + " RelativeLayout layoutAdCompanion^RelativeLayout, WebView webViewBelowPlayer, RelativeLayout backgroundLayout,"
                + " RelativeLayout draggableTopView^RelativeLayout, RelativeLayout draggableBottomView, DragTopLayout dragLayout, ImageView imgCover,"
                + " ImageView imgAvatar, TextView txtChannelName, Toolbar toolbarMain, RecyclerView recyclerViewSimilarVideos, ImageView imgbtnShare,"
                + " ImageView imgbtnShareFeatured, TextView txtVideoTitleBig, TextView txtsearchError, ViewPager view_pager, TextView txtSearchTitle,"
                + " RelativeLayout layoutVideoInfoBig, ListView listSearchResults, PagerSlidingTabStrip tabs, NoktaVideoPlayer videoPlayer,"
                + " DraggableView draggableView, ImageSwitcher imgBackgroundView, ProgressBar progressBarSimilar, ViewGroup videoPlayerWithAdPlayback"},
        {"activity_comment", "ImageView imgBack, RelativeLayout layoutTopToolbar, RecyclerView recyclerView, EditText editTextMessaging,"
                + " TextView txtSendButton, RelativeLayout loadingOverlay"},
        {"activity_profile", "ImageView imgBack, RelativeLayout layoutTopToolbar, RecyclerView recyclerView, RelativeLayout loadingOverlay,"
                + " PullRefreshLayout swipeRefreshLayout, TextView txtProfileActivityTitle"},
        {"activity_wall_post", "RelativeLayout layoutLoading, RelativeLayout topLayout, EditText editTextWall, RelativeLayout layoutPicture,"
                + " RelativeLayout layoutAddPhoto, RelativeLayout layoutAddVideo, ImageView imgCheckboxTwitter, ImageView imgPicture,"
                + " ImageView imgCheckboxFacebook, ImageView imgDeletePhoto, ImageView imgChangePhoto, TextView txtSharePost, RelativeLayout layoutClose,"
                + " RelativeLayout layoutFacebook, RelativeLayout layoutTwitter, RelativeLayout layoutButtons, View middleView, ImageView imgVideoVolume,"
                + " VideoView videoView"},
        {"layout_dialog_comment_delete", "TextView txtBack, TextView txtDelete"},
        {"layout_dialog_wall_delete", "TextView txtBack, TextView txtDelete"},
        {"layout_dialog_wall_blocked", "TextView txtBlocked, TextView txtClose"},
        {"layout_dialog_gallery_or_camera", "RelativeLayout layoutGallery, RelativeLayout layoutCamera"},
        {"layout_dialog_gallery_or_video", "RelativeLayout layoutGallery, RelativeLayout layoutCamera"},
        {"layout_dialog_rating", "TextView txtHelpUs, TextView txtRateUs, TextView txtRate, TextView txtRemindLater, ImageView imgStarOne,"
                + " ImageView imgStarTwo, ImageView imgStarThree, ImageView imgStarFour, ImageView imgStarFive"},
        {"layout_dialog_update", "TextView txtRemindLater, TextView txtUpdateNow, TextView txtTitle, TextView txtMessage"},
        {"layout_dialog_wall_login", "TextView txtLoginDialog, ImageView imgFacebookLogin, ImageView imgTwitterLogin, ImageView imgGoogleLogin"},
        {"layout_dialog_virtual_items", USER_BAR + "TextView txtViewTitle, ViewPager viewPager, InkPageIndicator indicator"},
        {"layout_dialog_virtual_items_landscape", USER_BAR + "TextView txtViewTitle, ViewPager viewPager, InkPageIndicator indicator"},
        {"layout_dialog_virtual_solo", "TextView txtMain, TextView txtViewTitle, ImageView imgMain, ImageView imgBack"},
        {"layout_dialog_virtual_solo_badge", BADGE + "ImageView imgMain"},
        {"layout_dialog_virtual_solo_badge_landscape", BADGE + "!imgMain"},
        {"layout_fragment_about", "TextView txtAboutAppTitle, TextView txtAboutAppMessage, TextView txtAboutUsTitle, TextView txtAboutAppMessage2,"
                + " TextView txtAboutUsMessage"},
        {"layout_fragment_contact", "LinearLayout contactActiv, ImageView imgBelroto, ImageView imgFacebook, ImageView imgTwitter,"
                + " ImageView imgInstagram, ImageView imgGooglePlus, ImageView imgWeb, TextView txtSendHeader, TextView txtSendMessage,"
                + " EditText messageEditText, EditText messageEmailEditText, ScrollView scrollContact, ImageButton imgbtnSend"},
        {"layout_fragment_cross_promotion", "PullRefreshLayout swipeRefreshLayout, RecyclerView recyclerView"},
        {"layout_fragment_event_timeline", "RelativeLayout mainLayout, RelativeLayout loadingLayout, PullRefreshLayout swipeRefreshLayout,"
                + " ListView listViewEventTimeline, View eventLine"},
        {"layout_fragment_feed_social", "RelativeLayout mainLayout^RelativeLayout, RelativeLayout loadingLayout, RecyclerView recyclerView,"
                + " PullRefreshLayout swipeRefreshLayout"},
        {"layout_fragment_leaderboard", "ImageView imgBadge, RelativeLayout loadingLayout, PullRefreshLayout swipeRefreshLayout,"
                + " RelativeLayout layoutPointTable, RelativeLayout layoutUserRankings, RelativeLayout layoutBottomUserRankingsLogin,"
                + " RelativeLayout layoutBottomUserRankingsUserDetails, RecyclerView recyclerViewUserRankings, RecyclerView recyclerViewPointTable,"
                + " TextView txtMainCup, TextView txtMainCupSecond, TextView txtUserRankingsLogin, TextView txtUserRankingsMyPosition,"
                + " TextView txtUserRankingsMyName, TextView txtUserRankingsMyPoints, TextView textLogin, ImageView imgUserRankingsMyImage,"
                + " TextView txtViewButton"},
        {"layout_fragment_list", "PullRefreshLayout swipeRefreshLayout, RecyclerView recyclerView"},
        {"layout_fragment_survey", "RelativeLayout layoutSurvey, RelativeLayout loadingLayout, SwipeRefreshLayout swipeRefreshLayout,"
                + " FrameLayout mainLayout, TextView txtViewQuestion, RelativeLayout layoutTopOne, RecyclerView recyclerViewSurvey,"
                + " TextView txtSurveySuccessMessage, ImageView ivSurveyImage, ImageView votedSurveyImage"},
        {"layout_fragment_wall", "RecyclerView recyclerView, PullRefreshLayout swipeRefreshLayout, RelativeLayout clickPhotoLayout,"
                + " RelativeLayout clickVideoLayout, RelativeLayout clickMessageLayout, RelativeLayout clickVirtualPhotoLayout,"
                + " RelativeLayout clickVirtualVideoLayout, RelativeLayout clickVirtualLayout, RelativeLayout clickVirtualMessageLayout,"
                + " LinearLayout topLayout, LinearLayout topVirtualLayout"},
        {"layout_fragment_webview", "WebView webView"},
        {"layout_item_adbanner", "WebView webViewBanner"},
        {"layout_item_adbanner_google", GOOGLE_AD},
        {"layout_item_adbanner_sponsorship", "RelativeLayout mainLayout, ImageView imgBanner, WebView webViewBanner"},
        {"layout_item_empty_native", "RelativeLayout mainLayout"},
        {"layout_item_masthead", "RelativeLayout layoutMasthead, RelativeLayout layoutImgMasthead^RelativeLayout, ImageView imgMasthead,"
                + " TextView txtMastheadTitle, TextView txtMastheadChannel, TextView txtVisitorsCount, TextView txtClickAd"},
        {"layout_item_video", "RelativeLayout mainLayout, TextView txtVideoTitle, TextView txtDuration, TextView txtViewCount, ImageView imgThumbnail"},
        {"layout_item_survey", "RelativeLayout mainLayout, TextView txtVisitors, TextView txtViewButton, TextView txtViewTitle,"
                + " TextView txtViewMessage, ImageView imgAvatar, TextView txtViewDate"},
        {"layout_item_live", "RelativeLayout mainLayout, TextView txtLiveChannelName, TextView txtVisitors, TextView txtBannerText,"
                + " ImageView imgLiveThumbnail, ImageView imgBackground, View overlayView"},
        {"layout_item_comment_header", "RelativeLayout mainLayout"},
        {"layout_item_comment_empty", ""},
        {"layout_item_comment", "ImageView imgAvatar, ImageView imgBadge, ImageView imgDelete, ImageView imgLike, TextView txtViewTitle,"
                + " TextView txtViewMessage, TextView txtViewDate, TextView txtViewLikeCount, RelativeLayout mainLayout, RelativeLayout likeLayout,"
                + " ImageButton btnReplyComment"},
        {"layout_item_wall", WALL + "ImageView imgPicture"},
        {"layout_item_wall_noimage", WALL + "!imgPicture"},
        {"layout_item_wall_video", WALL + "LinearLayout layoutVideoView, VideoView videoView, ImageView imgVideoLoading, ImageView imgVideoVolume"},
        {"layout_item_wall_video_status", "RelativeLayout mainLayout, RelativeLayout layoutIndicator, TextView txtViewTitle, TextView txtViewMessage,"
                + " TextView txtViewDate, ImageView imgAvatar, ImageView imgStatus, ImageView imgDelete"},
        {"layout_item_wall_header_small", HEADER},
        {"layout_item_wall_header_big", HEADER + ", TextView txtTitle, TextView txtMessage"},
        {"layout_item_socialfeed_facebook", FEED + "ImageView imgPicture"},
        {"layout_item_socialfeed_facebook_noimage", FEED + "!imgPicture"},
        {"layout_item_socialfeed_twitter", FEED + "!imgPicture"},
        {"layout_item_socialfeed_instagram", FEED + "ImageView imgPicture"},
        {"layout_item_socialfeed_belroto", FEED + "ImageView imgPicture, ImageView imgPlayerPlayButton, ImageView imgOpenWebView, TextView txtViewOpenWebView"},
        {"layout_item_socialfeed_belroto_upload", FEED + "ImageView imgPicture, ImageView imgPlayerPlayButton, ImageView imgOpenWebView,"
                + " TextView txtViewOpenWebView, RelativeLayout bottomLayoutStart"},
        {"layout_item_socialfeed_belroto_blog", FEED + "ImageView imgPicture, ImageView imgSocialType, TextView txtViewBlogTitle"},
        {"layout_item_profile", "ImageView imageViewAvatar, TextView textViewNameTitle, TextView textViewPosition, TextView textViewCoinCount,"
                + " LinearLayout linearLayoutMain, LinearLayout linearLayoutLeaderboard, LinearLayout linearLayoutCoin, TextView txtCoinTitle"},
        {"layout_item_cross_promotion", "ImageView imgIcon, ImageView imgStarOne, ImageView imgStarTwo, ImageView imgStarThree, ImageView imgStarFour,"
                + " ImageView imgStarFive, TextView txtTitle, TextView txtVotes, TextView txtAction, RelativeLayout layoutStars"},
        {"layout_item_event_timeline", "ImageView imgEventDot^RelativeLayout, ImageView imgEventLogo, ImageView imgEventHour, ImageView imgLike,"
                + " ImageView imgCalendar, TextView txtViewEventHour, TextView txtViewEventDesc, TextView txtViewDateTitle, TextView txtViewEventTitle,"
                + " TextView txtViewLikeCount, TextView txtViewAddToCalendar, RelativeLayout likeLayout, RelativeLayout calendarLayout,"
                + " View dividerHorizontal, RelativeLayout eventTimelineItemLayout, RelativeLayout mainLayout, RelativeLayout topLayout"},
        {"layout_item_leaderboard_header", "TextView txtThisWeek, TextView txtThisMonth, TextView txtAllTime"},
        {"layout_item_leaderboard_timeline", USER_ROW},
        {"layout_item_leaderboard_timeline_last", USER_ROW},
        {"layout_item_leaderboard_point_table", POINT_ROW},
        {"layout_item_leaderboard_point_table_last", POINT_ROW},
        {"layout_item_listview_zebra", "ImageView imgPicture, ImageView imgVirtual, RelativeLayout listViewItemLayout, TextView txtListViewMessage,"
                + " TextView txtViewTitle"},
        {"layout_item_survey_list", "RelativeLayout mainLayout, ValueBar valueBar, ImageView imageView, TextView txtSurveyItem, TextView txtPercentage"},
        {"layout_item_survey_bottom", "TextView txtSurveyInfo"},
        {"layout_item_virtual", "RelativeLayout mainLayout, ImageView imgVirtualItem, TextView txtItemName, TextView txtItemPrice"},
        {"layout_item_virtual_list", "RecyclerView recyclerView"},
        {"layout_playlist_item_vertical", "TextView txtTitle, TextView txtViewCount, ImageView imgThumbnail, ImageView imgPlayingVideo,"
                + " TextView txtDuration, RelativeLayout rootView"},
    };

    /**
     * Tried in this order by type(), and the first package holding a class with the given simple
     * name wins, so the support and library packages come before android.widget, android.view and
     * android.webkit.
     */
    private static final String[] PACKAGES = {"android.support.v7.widget.", "android.support.v4.view.", "android.support.v4.widget.",
        "com.belroto.core.playerlib.", "com.belroto.core.draggablepanellib.", "com.belroto.core.metaballmenulib.",
        "com.belroto.core.valuebarlib.", "com.baoyz.widget.", "github.chenupt.dragtoplayout.", "com.pixelcan.inkpageindicator.",
        "com.astuetz.", "android.widget.", "android.view.", "android.webkit."};

    /**
     * A single test walks the whole table, so the first failing spec ends the run; each assertion
     * message starts with the layout name and the spec to show which one failed.
     */
    @Test
    public void everyLayoutHoldsTheViewsItsCodeFinds() throws Exception {
        // Wraps the application context in R.style.AppTheme so theme attributes read by the
        // layouts and their widgets resolve as they do in the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String[] layout : LAYOUTS) {
            // getIdentifier returns 0 for an unknown layout name, and inflating 0 then throws, so
            // a misnamed row fails the test here.
            int layoutId = context.getResources().getIdentifier(layout[0], "layout", context.getPackageName());
            // The FrameLayout parent is passed only so the root's layout_ attributes are turned
            // into layout params; with attachToRoot false the root stays detached and its own
            // getParent() is null.
            View root = inflater.inflate(layoutId, new FrameLayout(context), false);
            // Splits on commas and any whitespace after them; split drops trailing empty pieces,
            // but an empty spec string still yields one empty piece, which the check below skips.
            for (String spec : layout[1].split(",\\s*")) {
                if (spec.isEmpty()) {
                    continue;
                }
                String where = layout[0] + ": " + spec;
                // The id must still exist as a resource, since id() asserts that, yet be absent
                // from this layout, as in the noimage variants where the code counts on imgPicture
                // being missing.
                if (spec.startsWith("!")) {
                    assertNull(where, root.findViewById(id(context, spec.substring(1))));
                    continue;
                }
                // Splitting on a space or a caret turns "ProgressBar progressBar3^RelativeLayout"
                // into the class, the id and the parent class; a spec without a caret yields only
                // two parts.
                String[] parts = spec.split("[ ^]");
                View view = root.findViewById(id(context, parts[1]));
                assertNotNull(where, view);
                // isInstance also accepts subclasses of the named type; the message adds the class
                // that was actually inflated.
                assertTrue(where + " is " + view.getClass().getName(), type(parts[0]).isInstance(view));
                if (parts.length > 2) {
                    // The parent's class is checked because the code casts the parent or the
                    // layout params, and it is the parent that produces those params.
                    assertTrue(where, type(parts[2]).isInstance(view.getParent()));
                }
            }
        }

        // The shapes and children the code casts to.
        View main = inflater.inflate(R.layout.activity_main, new FrameLayout(context), false);
        // Positions the id checks above cannot see: the panel's children 0 and 1 must be the top
        // and bottom views in that order, and dragLayout must hold exactly two children.
        DraggableView panel = main.findViewById(R.id.draggableView);
        assertEquals(R.id.draggableTopView, panel.getChildAt(0).getId());
        assertEquals(R.id.draggableBottomView, panel.getChildAt(1).getId());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.dragLayout)).getChildCount());
        MetaballMenu menu = main.findViewById(R.id.metaBallMenu);
        // The five metaball items must be the menu's children 0 to 4 in this order, so moving one
        // in the XML fails here.
        int[] items = {R.id.metaBallItemZero, R.id.metaBallItemOne, R.id.metaBallItemTwo, R.id.metaBallItemThree, R.id.metaBallItemFour};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getChildAt(i).getId());
        }
        // Inflated without a parent since only the background matters; the cast fails the test
        // unless the dot's background is a LayerDrawable, and its layers 0 and 2 must be gradient
        // shapes while layer 1 is not checked.
        LayerDrawable dot = (LayerDrawable) inflater.inflate(R.layout.layout_item_event_timeline, null).findViewById(R.id.imgEventDot).getBackground();
        assertTrue(dot.getDrawable(0) instanceof GradientDrawable && dot.getDrawable(2) instanceof GradientDrawable);
        // The All Time tab's background must be a GradientDrawable as well.
        assertTrue(inflater.inflate(R.layout.layout_item_leaderboard_header, null).findViewById(R.id.txtAllTime).getBackground() instanceof GradientDrawable);

        // The main menu, and the fonts the code loads.
        MenuBuilder options = new MenuBuilder(context);
        // Inflated with the support MenuInflater into a MenuBuilder; the search item's action view
        // must be the support SearchView imported here.
        new SupportMenuInflater(context).inflate(R.menu.menu_activity_main, options);
        MenuItem search = options.findItem(R.id.action_search);
        assertTrue(search.getActionView() instanceof SearchView);
        // The other three items only need to exist.
        assertNotNull(options.findItem(R.id.itemLive));
        assertNotNull(options.findItem(R.id.action_profile));
        assertNotNull(options.findItem(R.id.itemAbout));
        // Opening an asset throws IOException when the font file is missing; the stream is closed
        // at once because only its existence is checked.
        for (String font : new String[] {"fonts/Roboto-Medium.ttf", "fonts/Roboto-Regular.ttf"}) {
            context.getAssets().open(font).close();
        }
    }

    /**
     * Looks up an id by name and fails with that name when getIdentifier returns 0, so a misspelt
     * id in a spec is reported as such rather than as a null view.
     */
    private static int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        assertTrue("no id " + name, id != 0);
        return id;
    }

    /**
     * Tries the PACKAGES prefixes in order and returns the first class found; Toolbar, for
     * instance, exists in both android.support.v7.widget and android.widget, and the view is
     * checked against the support one because that prefix comes first.
     */
    private static Class<?> type(String name) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Reached only when no prefix yields a class, as with a misspelt type name in a spec.
        throw new AssertionError("no view class " + name);
    }
}
