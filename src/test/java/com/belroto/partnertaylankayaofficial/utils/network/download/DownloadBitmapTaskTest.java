/*
 * Drives DownloadBitmapTask against a MockWebServer reached through HostOverride. One test serves
 * a PNG and checks the decoded width and the request path. The other serves a 404 and checks that
 * only onError fires. The callback stores what it receives in two AtomicReferences, which the
 * asserts then read.
 */
package com.belroto.partnertaylankayaofficial.utils.network.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.Media;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's blurred background: a thumbnail is downloaded and decoded; a missing one is an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadBitmapTaskTest {

    private final MockWebServer server = new MockWebServer();
    private final AtomicReference<Bitmap> bitmap = new AtomicReference<>();
    private final AtomicReference<Throwable> error = new AtomicReference<>();

    /**
     * Each callback method only records its argument, so the asserts can tell which one fired.
     */
    private final DownloadBitmapTask.Callback callback = new DownloadBitmapTask.Callback() {
        @Override
        public void onFinish(Bitmap b) {
            bitmap.set(b);
        }

        @Override
        public void onError(Throwable e) {
            error.set(e);
        }
    };

    @After
    public void tearDown() throws Exception {
        // Cleared because the system property would otherwise send other tests' requests to this
        // server after it has shut down.
        System.clearProperty(HostOverride.SETTING);
        server.shutdown();
    }

    @Test
    public void thumbnailIsDecoded() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Media.png("thumb"))));
        server.start();
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        // run() is called on the test thread and the asserts follow at once, so they expect the
        // callback to have fired before run() returns.
        new DownloadBitmapTask("https://img.videoportal.example/v/1_320x180.png", callback).run();

        assertNull(error.get());
        assertNotNull(bitmap.get());
        assertEquals(32, bitmap.get().getWidth());
        // The expected path keeps the original host as its first segment, as HostOverride forwards
        // it.
        assertEquals("/img.videoportal.example/v/1_320x180.png", server.takeRequest().getPath());
    }

    @Test
    public void missingThumbnailIsAnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        new DownloadBitmapTask("https://img.videoportal.example/v/none.png", callback).run();

        // On a 404 no bitmap is delivered; the error callback receives the failure instead.
        assertNull(bitmap.get());
        assertNotNull(error.get());
    }
}
