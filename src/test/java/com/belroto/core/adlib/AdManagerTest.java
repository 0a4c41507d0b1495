/*
 * Checks AdManager against a MockWebServer. HostOverride is set through a system property and
 * added as an OkHttp interceptor, and it sends the client's requests to the local server with the
 * original host as the first path segment, so the dispatchers match paths such as
 * /pixel.adserver.example/pageview. Each test maps ad type names to zone ids and calls checkVast.
 * It then idles the main looper and sleeps in turns, so both the network thread and main-thread
 * posts can run, and checks what reached the Listener. The first test checks the models built from
 * the zones, their order and the requests sent. The second checks that a zone with VAST entries
 * still yields one combined answer.
 */
package com.belroto.core.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belroto.core.adlib.model.Banner320x50;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.SponsorSplash;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AdManager asks the ad server for the page's zones and sorts the answer into ad models by zone id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {

    /**
     * A fresh server per test instance, since JUnit builds a new instance for each test method;
     * tearDown shuts it down.
     */
    private MockWebServer server = new MockWebServer();

    /**
     * Clearing the override matters because it is a JVM-wide system property: left set, it would
     * send later tests' requests to a port whose server is already shut down.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty(HostOverride.SETTING);
        server.shutdown();
    }

    @Test
    public void zonesAnswerBecomesModelsByZoneId() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the pageview call gets the zones answer; the adview pixel and any other
                // request get an empty 200 reply.
                if (!request.getPath().startsWith("/pixel.adserver.example/pageview")) {
                    return new MockResponse();
                }
                // Zones 11 to 55 match the ids mapped below and 99 matches none, so it must be
                // dropped. Zone 33 carries close as the string "null", zone 44 has no message, and
                // zone 22 a refreshTime of 30. Zone 11 has an adview pixel on the ad server host,
                // which the override turns into a second request to this server.
                return new MockResponse().setBody("{\"zones\":{"
                        + "\"11\":{\"url\":\"http://ads.example/320x50\",\"adview\":\"http://pixel.adserver.example/adview\"},"
                        + "\"22\":{\"code\":\"unit-1\",\"view\":\"http://v\",\"click\":\"http://c\",\"refreshTime\":30},"
                        + "\"33\":{\"url\":\"http://brand.example\",\"close\":\"null\"},"
                        + "\"44\":{\"banner\":\"b.png\",\"view\":\"http://v\",\"type\":\"image\",\"duration\":\"3\"},"
                        + "\"55\":{\"code\":\"unit-2\",\"view\":\"http://v\",\"click\":\"http://c\",\"adview\":\"http://av\"},"
                        + "\"99\":{\"url\":\"not a zone of this app\"}}}");
            }
        });
        // The server must start before the property is set, because its port is only known once it
        // has started.
        server.start();
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        // Keys are the ad type names AdManager sorts by; values are the zone ids it looks up in
        // the answer.
        HashMap<String, String> zoneIds = new HashMap<String, String>();
        zoneIds.put("Banner320x50", "11");
        zoneIds.put("GoogleBanner300x250", "22");
        zoneIds.put("ContentBranding", "33");
        zoneIds.put("SponsorSplash", "44");
        zoneIds.put("Interstitial", "55");
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage localStorage = new LocalStorage(app);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();
        // The page name "home" and version "42" go in here; the 42 shows up later as v=belroto42
        // in the pageview query.
        AdManager adManager = new AdManager("home", "42", app, client, null, localStorage, new HashMap<String, HashMap<String, Cookie>>(), zoneIds);
        // An AtomicReference, because the listener may run on another thread than the one that
        // reads the result.
        final AtomicReference<ArrayList<Object>> result = new AtomicReference<ArrayList<Object>>();
        adManager.setRequestListener(new AdManager.Listener() {
            public void onResponse(ArrayList<Object> list) { result.set(list); }
            public void adDataLoad(long time) {}
            public void onFailure() {}
            public void onError() {}
        });
        // Channel ch1 ends up as c=app_pi_android_ch1 in the pageview request.
        adManager.checkVast("", "ch1", "anasayfa", null, 0, "", "1.0");
        // Up to 100 rounds of 50 ms, about 5 s. Idling the main looper runs callbacks posted to
        // it, and the sleep gives the network thread time; the loop stops at the first answer.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        ArrayList<Object> ads = result.get();
        assertNotNull(ads);
        // Five zones are mapped and zone 99 is dropped. The order checked next is Banner320x50,
        // GoogleBanner300x250, Interstitial, SponsorSplash, ContentBranding. That follows neither
        // the zone ids nor their order in the answer, so AdManager fixes the order by ad type.
        assertEquals(5, ads.size());
        assertEquals("http://ads.example/320x50", ((Banner320x50) ads.get(0)).url);
        GoogleBanner300x250 google = (GoogleBanner300x250) ads.get(1);
        assertEquals("unit-1", google.ad_id);
        // The zone's refreshTime of 30 is stored under the ad code plus "-refreshTime", here
        // unit-1-refreshTime.
        assertEquals(30, localStorage.getInt("unit-1-refreshTime", 0));
        assertEquals("http://av", ((Interstitial) ads.get(2)).getAdview());
        // Zone 44 had no message, so the SponsorSplash carries this default text.
        assertEquals("Yükleniyor...", ((SponsorSplash) ads.get(3)).message);
        // A close value of the string "null" is turned into an empty string.
        assertEquals("", ((ContentBranding) ads.get(4)).close);

        // The first recorded request is the pageview, its query holding the channel and the
        // version.
        RecordedRequest pageview = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(pageview.getPath().contains("c=app_pi_android_ch1&v=belroto42"));
        // The second is zone 11's adview pixel, rewritten onto this server with its host as the
        // first path segment.
        assertEquals("/pixel.adserver.example/adview", server.takeRequest(1, TimeUnit.SECONDS).getPath());
    }
    @Test
    public void anImaPostrollReachesTheListenerOnceWithTheOtherZones() throws Exception {
        // The pageview answer has a branding zone and zone 66 with one VAST entry of provider ima.
        // The VAST URL returns a wrapper whose tag URI leads to a host that gets an empty reply
        // here.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/pixel.adserver.example/pageview")) {
                    return new MockResponse().setBody("{\"zones\":{"
                            + "\"33\":{\"url\":\"http://brand.example\",\"close\":\"5\"},"
                            + "\"66\":{\"vasts\":[{\"provider\":\"ima\",\"vast\":\"http://pixel.adserver.example/vast/ima\"}]}}}");
                }
                if (request.getPath().startsWith("/pixel.adserver.example/vast/ima")) {
                    return new MockResponse().setBody("<VAST version=\"2.0\"><Ad id=\"1\"><Wrapper>"
                            + "<VASTAdTagURI>http://ads.example/tag</VASTAdTagURI><Impression>http://ads.example/imp</Impression>"
                            + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://ads.example/start</Tracking>"
                            + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>");
                }
                return new MockResponse();
            }
        });
        server.start();
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        HashMap<String, String> zoneIds = new HashMap<String, String>();
        zoneIds.put("ContentBranding", "33");
        // Zone 77 is mapped but absent from the answer, so no Preroll model is expected.
        zoneIds.put("Postroll", "66");
        zoneIds.put("Preroll", "77");
        Application app = RuntimeEnvironment.getApplication();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();
        AdManager adManager = new AdManager("video", "42", app, client, null, new LocalStorage(app), new HashMap<String, HashMap<String, Cookie>>(), zoneIds);
        // A thread-safe list records the class names of each answer, one inner list per onResponse
        // call, so a second call would show up as a second entry.
        final List<List<String>> responses = new CopyOnWriteArrayList<List<String>>();
        adManager.setRequestListener(new AdManager.Listener() {
            public void onResponse(ArrayList<Object> list) {
                List<String> kinds = new ArrayList<String>();
                for (Object ad : list) {
                    kinds.add(ad.getClass().getSimpleName());
                }
                responses.add(kinds);
            }
            public void adDataLoad(long time) {}
            public void onFailure() {}
            public void onError() {}
        });
        adManager.checkVast("", "ch1", "video_izlenme", null, 0, "", "1.0");
        // A fixed 40 rounds, about 2 s, with no early exit, so a late second onResponse call would
        // still be recorded before the check.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Exactly one call, with ContentBranding before Postroll.
        assertEquals(Arrays.asList(Arrays.asList("ContentBranding", "Postroll")), responses);
    }
}
