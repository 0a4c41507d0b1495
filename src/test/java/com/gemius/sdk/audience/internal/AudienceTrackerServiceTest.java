/*
 * Sends one AudienceEvent through the Gemius SDK to a JDK HttpServer, which HostOverride stands
 * between the collector host and. It then checks the hit's path, script id and user agent. The
 * handler records each request's URI and User-Agent in a blocking queue. The test thread
 * alternates between idling the main looper and short polls of that queue.
 */
package com.gemius.sdk.audience.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An audience event, queued as the app's Gemius helper queues it, goes out as an HTTP hit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudienceTrackerServiceTest {

    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(HostOverride.SETTING);
        server.stop(0);
    }

    @Test
    public void eventIsSentAsHitToTheCollectorHost() throws Exception {
        final LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which is read back below with getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Routes requests for the collector host to this local server.
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getAddress().getPort());

        AudienceConfig.setHitCollectorHost("http://hit.collector.example");
        AudienceConfig.setScriptIdentifier("script-1");
        new AudienceEvent(RuntimeEnvironment.getApplication()).sendEvent();

        String hit = null;
        // Up to 200 rounds of 50 ms polling, 10 s in all.
        for (int i = 0; i < 200 && hit == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();  // the id and user agent are made on the main thread
            hit = hits.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no hit arrived", hit);
        // The collector host becomes the first path segment, followed by a segment that starts
        // with an underscore.
        assertTrue(hit, hit.startsWith("/hit.collector.example/_"));
        assertTrue(hit, hit.contains("id=script-1"));
        // The user agent sent with the hit must name the SDK.
        assertTrue(hit, hit.contains("GemiusSDK/1.1"));
    }
}
