package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.standin.StandInServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The home page's ads: asked for at the start, sorted into their places, counted and tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeAdsTest.LoadedPages.class)
public class HomeAdsTest {

    /** Every page a web view loads: the app loads its ad views one after another into one shared web view. */
    @Implements(WebView.class)
    public static class LoadedPages extends ShadowWebView {
        static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // a new process holds no interstitial (AppRun resets MainActivity's statics only)
        AdGoogleInterstitialLoader.invalidate();
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void homeAdsShowWhereTheCodePutsThemAndCountTheirViewsAndClicks() throws Exception {
        run.start();
        StandInServer server = run.server;
        assertTrue(Ads.hit(server, StandInServer.AD_SERVER, "/pageview", "r=belroto_pi_android:anasayfa"));
        for (String zone : new String[]{"7004", "7005", "7008", "7014", "7015", "7016", "7019"}) {
            assertTrue(zone, Ads.adHit(server, "/view", "z=" + zone));
        }
        // the sponsor splash came while the splash was up; the cover photo followed with the channel
        assertEquals("Sponsorumuzun katkılarıyla...", MainActivity.loadingText.getText().toString());
        assertTrue(LoadedPages.urls.contains(server.url() + "/media/page/sponsor-kapak.html"));
        run.activity.imgCover.performClick();
        Intent cover = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdBrowserActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("https://kampanya.example/kapak", cover.getStringExtra("url"));

        // the home list: the sponsor banner after the third row, the bottom Google banner further down
        final ListViewFragment home = MainActivity.homeFragment;
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.playlist.objects.size() > 3 && home.playlist.objects.get(3) instanceof Item.AdBanner;
            }
        });
        assertEquals("SponsorBanner", ((Item.AdBanner) home.playlist.objects.get(3)).type);
        // the live banner holds the top, so the code leaves the masthead out
        assertTrue(home.playlist.objects.get(0) instanceof Item.LiveBanner);
        for (Object row : home.playlist.objects) {
            assertFalse(row instanceof Item.AdMasthead);
        }
        int bottom = -1;
        for (int i = 0; i < home.playlist.objects.size(); i++) {
            Object row = home.playlist.objects.get(i);
            if (row instanceof Item.AdBanner && ((Item.AdBanner) row).type.equals("GoogleBanner300x250Bottom")) {
                bottom = i;
            }
        }
        assertTrue(bottom > 3);
        Ads.bindAll(home.recyclerView);
        assertEquals(server.url() + "/pixel.adserver.example/view?z=7014&k=imp", shadowOf(MainActivity.adWebView).getLastLoadedUrl());
        Ads.awaitAdHit(server, "/view", "z=7005&k=imp");
        View bottomRow = Ads.row(home.recyclerView, bottom);
        ((ViewGroup) bottomRow.findViewById(R.id.containerLayout)).getChildAt(0).performClick();
        Ads.awaitAdHit(server, "/click", "z=7005");

        // the cover's web target got no click count; the sponsor banner's app link does, and opens the poll
        assertFalse(Ads.adHit(server, "/click", "z=7016"));
        Ads.row(home.recyclerView, 3).findViewById(R.id.imgBanner).performClick();
        Ads.awaitAdHit(server, "/click", "z=7014");
        assertEquals(MainActivity.surveyPositionMain, MainActivity.viewPager.getCurrentItem());
        // the interstitial, loaded with the home answer, shows at that page change
        Ads.awaitAdHit(server, "/view", "z=7013&k=imp");
        Ads.awaitAdHit(server, "/view", "z=7013");

        // another list asks for its own ads: the native ad takes its fourth row
        int favourites = 0;
        while (!"EN SEVİLENLER".equals(String.valueOf(MainActivity.viewPager.getAdapter().getPageTitle(favourites)))) {
            favourites++;
        }
        MainActivity.viewPager.setCurrentItem(favourites);
        final ListViewFragment list = (ListViewFragment) MainActivity.fragmentList.get(favourites);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.playlist.objects.size() > 3 && list.playlist.objects.get(3) instanceof GoogleNativeAd;
            }
        });
        assertTrue(Ads.hit(server, StandInServer.AD_SERVER, "/pageview", "v=belroto/playlist/pl1"));
        Ads.bindAll(list.recyclerView);
        Ads.awaitAdHit(server, "/view", "z=7008&k=imp");
        View nativeRow = Ads.row(list.recyclerView, 3);
        ((ViewGroup) nativeRow.findViewById(R.id.layoutNativeAd)).getChildAt(0).performClick();
        Ads.awaitAdHit(server, "/click", "z=7008");
    }

    @Test
    public void mastheadTopsTheHomeListWhenNoLiveIsOn() throws Exception {
        // While a live banner holds the top of the home list the code drops the masthead; here the
        // seed's live event is over, on a server of its own.
        StandInServer noLive = JobSteps.serverWith(run, "\"live\": {", "\"status\": \"active\"", "\"status\": \"ended\"");
        try {
            run.start();
            final ListViewFragment home = MainActivity.homeFragment;
            AppRun.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !home.playlist.objects.isEmpty() && home.playlist.objects.get(0) instanceof Item.AdMasthead;
                }
            });
            Ads.bindAll(home.recyclerView);
            View masthead = Ads.row(home.recyclerView, 0);
            assertEquals("Yeni Albüm: Mavi", ((TextView) masthead.findViewById(R.id.txtMastheadTitle)).getText().toString());
            assertEquals("taylankaya", ((TextView) masthead.findViewById(R.id.txtMastheadChannel)).getText().toString());
            assertEquals("#Mavi", ((TextView) masthead.findViewById(R.id.txtClickAd)).getText().toString());
            assertTrue(Ads.adHit(noLive, "/view", "z=7019"));

            masthead.findViewById(R.id.txtClickAd).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent link = shadowOf(run.activity).getNextStartedActivity();
            assertEquals(AdBrowserActivity.class.getName(), link.getComponent().getClassName());
            assertEquals(noLive.url() + "/pixel.adserver.example/click?z=7019", link.getStringExtra("url"));

            // its picture plays its video, though no video has played yet
            masthead.findViewById(R.id.layoutImgMasthead).performClick();
            VideoPlaybackTest.waitPlaying("/media/video/5030.mp4");
            assertEquals("5030", MainActivity.currentVideo.videoObjectsString.get("id"));
        } finally {
            noLive.stop();
        }
    }
}
