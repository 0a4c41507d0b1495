/*
 * Uploads a small cache file through UploadVideoTask to a MockWebServer that answers with a JSON
 * id. The id is then checked twice: through MainActivity's requestHelperListener and through
 * getUploadedVideoId. The recorded request is checked as a POST to the upload host's wall.php
 * path, with a multipart body that holds the file under the Filedata field. The task runs
 * asynchronously, so the test polls while idling the main looper.
 */
package com.belroto.partnertaylankayaofficial.utils.network.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recorded video goes to the upload host as a multipart form; its id is what the wall post is saved with. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTaskTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HostOverride.SETTING);
        server.shutdown();
    }

    @Test
    public void videoIsPostedAndItsIdReported() throws Exception {
        // The reply carries the id 77, which both id asserts below expect back.
        server.enqueue(new MockResponse().setBody("{\"error\":false,\"id\":\"77\",\"url\":\"http://x/uploads/video-77.mp4\"}"));
        server.start();
        // Points HostOverride at the mock server, so the upload host's request lands there with
        // the host as the first path segment.
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write("clip-bytes".getBytes("UTF-8"));
        out.close();

        // get() without setup() returns the activity without running its lifecycle. Here it serves
        // only as the task's host and as the holder of the listener.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        final AtomicReference<String> reported = new AtomicReference<>();
        activity.requestHelperListener = new RequestHelperListener() {
            @Override
            public void onVideoUploaded(String videoId) {
                reported.set(videoId);
            }
        };

        UploadVideoTask task = new UploadVideoTask(activity, video.getAbsolutePath());
        task.execute();
        // Up to 100 rounds of 50 ms, idling the main looper each time so a result posted to it can
        // reach the listener.
        for (int i = 0; i < 100 && reported.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("77", reported.get());
        assertEquals("77", task.getUploadedVideoId());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/up.videoportal.example/mobile/wall.php", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The form part is named video.mp4 whatever the local file is called, here clip.mp4.
        assertTrue(body.contains("name=\"Filedata\"; filename=\"video.mp4\""));
        assertTrue(body.contains("clip-bytes"));
    }
}
