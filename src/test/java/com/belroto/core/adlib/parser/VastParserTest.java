/*
 * Checks VastParser and Preroll against a MockWebServer whose dispatcher serves a VAST wrapper,
 * the inline ad it points at, and an answer with no ad. Every tracking URL is a path on the same
 * server, /t/<who>/<event>, with w for the wrapper and i for the inline ad. One test parses the
 * wrapper and checks that the media fields come from the inline ad, while each tracking list holds
 * the wrapper's URL and then the inline one. Another checks that an ad-less answer reaches
 * onError. The last fires Preroll's start tracking and checks the cookies each request carries.
 */
package com.belroto.core.adlib.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** VastParser follows a VAST wrapper to its inline ad and merges both into one Preroll. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastParserTest {

    /**
     * Tracking events written into each linear creative; every event gets its own URL, so the
     * lists of the merged Preroll can be checked one by one.
     */
    private static final String[] EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"};

    private MockWebServer server;

    /**
     * Absolute URL on the mock server; only usable after setUp has created it.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Builds the Creatives block of one ad: extra goes before the TrackingEvents, and only the
     * inline ad (who "i") gets a ClickThrough, while both get a ClickTracking URL.
     */
    private String linear(String who, String extra) {
        StringBuilder xml = new StringBuilder("<Creatives><Creative><Linear>" + extra + "<TrackingEvents>");
        for (String event : EVENTS) {
            xml.append("<Tracking event=\"").append(event).append("\">").append(url("/t/" + who + "/" + event)).append("</Tracking>");
        }
        return xml + "</TrackingEvents><VideoClicks>" + (who.equals("i") ? "<ClickThrough>http://advertiser.example/</ClickThrough>" : "")
                + "<ClickTracking>" + url("/t/" + who + "/click") + "</ClickTracking></VideoClicks></Linear></Creative></Creatives>";
    }

    @Before
    public void setUp() throws Exception {
        // Created in setUp rather than at the field, since the dispatcher's bodies call url(),
        // which needs this server.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The wrapper's VASTAdTagURI, inside CDATA, points at /inline.xml, and its
                // Extensions carry a skipOffset of 5, which the merged Preroll is expected to
                // keep.
                if (request.getPath().equals("/wrapper.xml")) {
                    return new MockResponse().setBody("<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper>"
                            + "<VASTAdTagURI><![CDATA[" + url("/inline.xml") + "]]></VASTAdTagURI>"
                            + "<Impression>" + url("/t/w/impression") + "</Impression>" + linear("w", "")
                            + "<Extensions><Extension><skipOffset>5</skipOffset></Extension></Extensions></Wrapper></Ad></VAST>");
                }
                // Only the inline ad carries the Duration of 00:00:15 and a 640x360 mp4 media
                // file.
                if (request.getPath().equals("/inline.xml")) {
                    // comes after the wrapper is parsed, so the wrapper's URLs stand first
                    return new MockResponse().setBodyDelay(300, TimeUnit.MILLISECONDS).setBody("<VAST version=\"2.0\"><Ad id=\"i\"><InLine>"
                            + "<Impression>" + url("/t/i/impression") + "</Impression>" + linear("i", "<Duration>00:00:15</Duration>"
                            + "<MediaFiles><MediaFile width=\"640\" height=\"360\" type=\"video/mp4\">http://cdn.example/ad.mp4</MediaFile></MediaFiles>")
                            + "</InLine></Ad></VAST>");
                }
                // A valid VAST document with no Ad element.
                if (request.getPath().equals("/empty.xml")) {
                    return new MockResponse().setBody("<VAST version=\"2.0\"></VAST>");
                }
                // Tracking hits and anything else get an empty 200 reply.
                return new MockResponse();
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Expected list for one event: the wrapper's URL first, then the inline ad's.
     */
    private List<String> both(String event) {
        return Arrays.asList(url("/t/w/" + event), url("/t/i/" + event));
    }

    @Test
    public void wrapperAndInlineBecomeOnePreroll() throws Exception {
        LocalStorage localStorage = new LocalStorage(RuntimeEnvironment.getApplication());
        VastParser parser = new VastParser(null, new OkHttpClient(), localStorage, new HashMap<String, HashMap<String, Cookie>>());
        final AtomicReference<Preroll> result = new AtomicReference<Preroll>();
        parser.setResponseListener(new VastParser.ResponseListener() {
            @Override
            public void onResponse(Preroll response) {
                result.set(response);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // parse fetches the wrapper, then the inline ad it names, and reports one Preroll through
        // the listener.
        parser.parse(url("/wrapper.xml"));
        // Idles the main looper and sleeps in turns, up to about 5 s, until the Preroll arrives.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Preroll preroll = result.get();
        assertNotNull(preroll);
        assertEquals("http://cdn.example/ad.mp4", preroll.mediaFile);
        assertEquals("00:00:15", preroll.duration);
        // 15000 is 15 s in milliseconds, derived from the duration string 00:00:15.
        assertEquals(15000, preroll.miliDuration);
        // The skip offset exists only in the wrapper and the click-through only in the inline ad,
        // so the merge must keep fields from both sides.
        assertEquals("5", preroll.skipOffset);
        assertEquals("http://advertiser.example/", preroll.clickThrough);
        // Each tracking list, from impressions to click trackings, holds both ads' URLs in
        // wrapper-then-inline order.
        assertEquals(both("impression"), preroll.impressions);
        assertEquals(both("creativeView"), preroll.creativeView);
        assertEquals(both("start"), preroll.starts);
        assertEquals(both("firstQuartile"), preroll.firstQuartiles);
        assertEquals(both("midpoint"), preroll.midpoints);
        assertEquals(both("thirdQuartile"), preroll.thirdQuartiles);
        assertEquals(both("complete"), preroll.completes);
        assertEquals(both("skip"), preroll.skips);
        assertEquals(both("click"), preroll.clickTrackings);
    }

    @Test
    public void aReplyWithNoAdReachesTheListenerAsAnError() throws Exception {
        VastParser parser = new VastParser(null, new OkHttpClient(), new LocalStorage(RuntimeEnvironment.getApplication()), new HashMap<String, HashMap<String, Cookie>>());
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        parser.setResponseListener(new VastParser.ResponseListener() {
            @Override
            public void onResponse(Preroll response) {
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        });
        parser.parse(url("/empty.xml"));
        // This loop only sleeps and never idles the main looper, so it expects onError to be
        // called without waiting on a main-looper post.
        for (int i = 0; i < 100 && error.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(error.get());
    }

    @Test
    public void trackingRequestsEveryUrlWithTheStoredCookies() throws Exception {
        // uid has a Max-Age of an hour; old has an expiry in the past.
        HashMap<String, Cookie> adCookies = new HashMap<String, Cookie>();
        adCookies.put("uid", Cookie.parse(HttpUrl.parse("http://pixel.adserver.example/"), "uid=42; Max-Age=3600"));
        adCookies.put("old", Cookie.parse(HttpUrl.parse("http://pixel.adserver.example/"), "old=1; Expires=Thu, 01 Jan 2015 00:00:00 GMT"));
        HashMap<String, HashMap<String, Cookie>> cookies = new HashMap<String, HashMap<String, Cookie>>();
        // Cookies are kept per host name. The tracked URLs point at the local server, not at this
        // host, yet each request is expected to carry uid=42 from this entry and not the expired
        // old cookie.
        cookies.put("pixel.adserver.example", adCookies);
        Preroll preroll = new Preroll(new OkHttpClient(), null, cookies);
        preroll.starts.addAll(both("start"));
        // sendStart requests every URL in starts, here the wrapper's and the inline ad's.
        preroll.sendStart();
        // A set, because the two requests may arrive in either order.
        HashSet<String> paths = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            // Exactly one Cookie header value per request, holding only the live cookie.
            assertEquals(Arrays.asList("uid=42"), request.getHeaders().values("Cookie"));
            paths.add(request.getPath());
        }
        assertEquals(new HashSet<String>(Arrays.asList("/t/w/start", "/t/i/start")), paths);
    }
}
