package com.belroto.partnertaylankayaofficial.jobs;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.PagerAdapterLandscape;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live screen opened from the home list's live banner while the channel is live: it plays the
 * event's stream with the broadcaster's message in the chat, fetches the event again when its ttl
 * passes, and its gift button logs the user in and opens the gifts, which a user banned from gifts
 * is refused. On the landscape stream a gift is bought from the row of three and joins the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private AppRun run;
    private ActivityController<LiveActivity> live;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        if (live != null) {
            live.pause().stop().destroy();
        }
        run.stop();
        System.clearProperty("stub.facebook.token");
        System.clearProperty("stub.google.idToken");
    }

    @Test
    public void bannerOpensTheLiveWhichPlaysRefreshesAndOffersGifts() throws Exception {
        // the seed's Facebook user who is banned from sending gifts
        System.setProperty("stub.facebook.token", "fb-can");
        final MainActivity main = run.start();
        View banner = JobSteps.viewWithText(MainActivity.homeFragment.recyclerView, R.id.mainLayout, R.id.txtBannerText, "Taylan Kaya şu an canlı!");
        banner.performClick();
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());

        live = Robolectric.buildActivity(LiveActivity.class, opened).setup();
        final LiveActivity activity = live.get();
        NoktaVideoPlayer player = (NoktaVideoPlayer) activity.findViewById(R.id.videoPlayer);
        assertEquals(run.server.url() + "/media/video/canli.m3u8", player.getContentUri().toString());
        assertEquals("1.250 izleyici", text(activity.findViewById(R.id.txtViewers)));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerMessages)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGift).getVisibility());

        // the event's ttl passes: the screen fetches the live details again and keeps playing
        final PartnerApplication app = (PartnerApplication) activity.getApplication();
        final LiveDetails opening = app.getLiveDetails();
        AppRun.waitUntil(() -> app.getLiveDetails() != opening && app.getLiveDetails() != null);
        assertEquals("active", app.getLiveDetails().getStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.txtLiveStatus).getVisibility());

        // a gift needs a login; the Facebook login completes and the gifts open
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.imgGift).performClick();
        assertEquals(activity.getString(R.string.live_login_for_gift), text(ShadowDialog.getLatestDialog().findViewById(R.id.txtLoginDialog)));
        LoginTest.tapLogin(R.id.imgFacebookLogin);
        LoginTest.answerLogin(activity, Activity.RESULT_OK);
        AppRun.waitUntil(() -> VirtualItemUserInterface.dialog != null && VirtualItemUserInterface.dialog.isShowing());
        assertEquals("virtual_live", VirtualItemUserInterface.eventType);

        // the banned user taps a gift and the code refuses it
        JobSteps.viewWithText(VirtualItemUserInterface.dialog.getWindow().getDecorView(), R.id.mainLayout, R.id.txtItemName, "Gül").performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtBlocked) != null);
        String blocked = text(ShadowDialog.getLatestDialog().findViewById(R.id.txtBlocked));
        assertTrue(blocked, blocked.endsWith("engellendiğiniz için hediye alamazsınız."));
        assertEquals(0, ((List<?>) run.server.records().get("purchases")).size());
    }

    @Test
    public void aGiftSentOnTheLandscapeStreamShowsInTheChat() throws Exception {
        // the seed's Google user with 1200 gold watches the live turned sideways
        System.setProperty("stub.google.idToken", "g-zeynep");
        final MainActivity main = run.start();
        JobSteps.viewWithText(MainActivity.homeFragment.recyclerView, R.id.mainLayout, R.id.txtBannerText, "Taylan Kaya şu an canlı!").performClick();
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RuntimeEnvironment.setQualifiers("+land");
        live = Robolectric.buildActivity(LiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final LiveActivity activity = live.get();
        assertEquals(View.GONE, activity.findViewById(R.id.imgGift).getVisibility());

        // the gift button over the stream logs her in and opens the gifts three to a page
        activity.findViewById(R.id.imgGiftLandscape).performClick();
        LoginTest.tapLogin(R.id.imgGoogleLogin);
        LoginTest.answerLogin(activity, Activity.RESULT_OK);
        AppRun.waitUntil(() -> VirtualItemUserInterface.dialog != null && VirtualItemUserInterface.dialog.isShowing());
        final Dialog gifts = VirtualItemUserInterface.dialog;
        assertTrue(((ViewPager) gifts.findViewById(R.id.viewPager)).getAdapter() instanceof PagerAdapterLandscape);

        // her balance explains how gold is earned
        gifts.findViewById(R.id.topPointsLayout).performClick();
        assertEquals("Altın Kazan", text(ShadowDialog.getLatestDialog().findViewById(R.id.txtViewTitle)));
        ShadowDialog.getLatestDialog().findViewById(R.id.imgBack).performClick();

        // the badge gift is saved for the live, the badge shows, and the gift joins the chat
        JobSteps.viewWithText(gifts.getWindow().getDecorView(), R.id.mainLayout, R.id.txtItemName, "Altın Rozet").performClick();
        AppRun.waitUntil(() -> VirtualItemUserInterface.dialog != gifts && VirtualItemUserInterface.dialog.isShowing());
        assertEquals("Artık Altın Rozet sahibisin!", text(VirtualItemUserInterface.dialog.findViewById(R.id.txtMessage)));
        final RecyclerView overlay = (RecyclerView) activity.findViewById(R.id.recyclerMessagesLandscape);
        AppRun.waitUntil(() -> overlay.getAdapter().getItemCount() == 2);
        assertEquals("live", ((Map<?, ?>) ((List<?>) run.server.records().get("purchases")).get(0)).get("medium"));

        // turned upright, the chat lists the broadcaster's message and her gift below it
        VirtualItemUserInterface.dialog.dismiss();
        RuntimeEnvironment.setQualifiers("+port");
        live.configurationChange();
        final RecyclerView chat = (RecyclerView) activity.findViewById(R.id.recyclerMessages);
        assertEquals(View.VISIBLE, chat.getVisibility());
        AppRun.waitUntil(() -> chat.findViewHolderForAdapterPosition(1) != null);
        View gift = chat.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Zeynep Kaya:", text(gift.findViewById(R.id.txtViewTitle)));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.imgVirtual).getVisibility());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
