/*
 * Tests the wall's share-to-networks path end to end under Robolectric. The flow signs in with
 * Twitter from the wall, opens the post screen the app starts, optionally signs in to Facebook
 * there, then types and shares. Results are read from three places: analytics hits the server
 * received, log lines under the StatusesService, MediaService and GraphRequest tags, and the wall
 * the server returns for user 101. Tokens for both sign-ins come from system properties set before
 * start() and cleared after stop(). openPostScreen() drains both Robolectric start lists before
 * building the screen from the started intent.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.WallPostActivity;
import com.belroto.standin.Hit;
import com.belroto.standin.Media;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Job: a wall post shared on to Twitter and Facebook through the sign-in stand-ins, as text and as a
 * photo (UploadPhotoToTwitterTask, UploadPhotoToFacebookTask). Ayşe (seed user 101) has both
 * accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToSocialTest {

    private AppRun run;
    private MainActivity main;
    /**
     * The app's local store; the tests read facebook_token from it to tell whether a Facebook
     * sign-in stored a token.
     */
    private LocalStorage storage;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Set before run.start() so they are in place when the app starts.
        System.setProperty("stub.twitter.token", "tw-ayse");
        System.setProperty("stub.facebook.token", "fb-ayse");
        main = run.start();
        storage = ((PartnerApplication) main.getApplication()).getLocalStorage();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        // System properties are JVM-wide, so they are cleared after stop and do not carry into
        // later tests.
        System.clearProperty("stub.twitter.token");
        System.clearProperty("stub.facebook.token");
    }

    /** Logs in with Twitter from the wall's message button; the post screen it goes on to is opened. */
    private WallPostActivity twitterLoginToPostScreen() throws Exception {
        LoginTest.tapWall(R.id.clickVirtualMessageLayout);
        LoginTest.tapLogin(R.id.imgTwitterLogin);
        // RESULT_OK completes the Twitter sign-in; the app then starts the post screen, which
        // openPostScreen picks up.
        LoginTest.answerLogin(main, Activity.RESULT_OK);
        return openPostScreen();
    }

    private WallPostActivity openPostScreen() throws Exception {
        // The start may come after a delay, so the test waits until one is queued before taking
        // it.
        AppRun.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric lists every start in both of its lists
        shadowOf(main).getNextStartedActivityForResult();
        // This entry's intent builds the real screen; setup() takes it through create, start and
        // resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WallPostActivity.class, intent).setup().get();
    }

    /** Types the text and taps share, again while the screen says the photo is still uploading. */
    private void post(final WallPostActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.editTextWall)).setText(text);
        final View loading = screen.findViewById(R.id.layoutLoading);
        // waitUntil calls this repeatedly: each call taps share whenever the loading overlay is
        // hidden, and the wait ends once the overlay shows, which means the share has begun.
        AppRun.waitUntil(() -> {
            if (loading.getVisibility() != View.VISIBLE) {
                screen.findViewById(R.id.txtSharePost).performClick();
            }
            return loading.getVisibility() == View.VISIBLE;
        });
    }

    /** The analytics labels of the wall's share outcomes the stand-in server received. */
    private List<String> shareEvents() {
        List<String> out = new ArrayList<>();
        for (Hit hit : run.server.hits("www.google-analytics.com")) {
            // Keeps action wall with a label ending in _share_successful or _share_fail; other
            // wall events are left out.
            if ("wall".equals(hit.param("ea")) && hit.param("el").matches(".*_share_(successful|fail)")) {
                out.add(hit.param("el"));
            }
        }
        return out;
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the messages are kept, in the order ShadowLog holds them.
            out.add(item.msg);
        }
        return out;
    }

    /** Ayşe's posts on the stand-in server's wall. */
    private String wallOfAyse() throws Exception {
        // user=101 limits the wall to that user's posts; the whole body is read as one string.
        try (InputStream in = new URL(run.server.url() + "/panel.videoportal.example/json/newapi/getChannelWall?id=3120&user=101").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void textAndPhotoPostsAreSharedToTwitterAndFacebook() throws Exception {
        WallPostActivity screen = twitterLoginToPostScreen();
        // Facebook is switched on in the post screen: the first tap logs in, the second ticks it
        screen.findViewById(R.id.layoutFacebook).performClick();
        // Answering OK on the post screen completes the Facebook sign-in the first tap started.
        LoginTest.answerLogin(screen, Activity.RESULT_OK);
        // The token is stored in the background, so the second tap waits until it is there.
        AppRun.waitUntil(() -> !storage.getString("facebook_token", "").equals(""));
        screen.findViewById(R.id.layoutFacebook).performClick();

        post(screen, "Merhaba duvar");
        // Two share events, one per network, mark the text post done.
        AppRun.waitUntil(() -> shareEvents().size() == 2);
        assertTrue(screen.isFinishing());
        // Each network's shared text gets the hashtag and its own link suffix, /tw here and /fb
        // below.
        assertTrue(logs("StatusesService").contains("@yerelkullanici tweeted: Merhaba duvar #TaylanKaya taylankaya.example/tw"));
        // The Facebook message is logged as JSON, where the slash is escaped as \/.
        assertTrue(logs("GraphRequest").get(0).contains("\"message\":\"Merhaba duvar #TaylanKaya taylankaya.example\\/fb\""));

        // a photo post: the wall's message button opens the post screen with both networks ticked
        File photo = File.createTempFile("foto", ".png");
        // A real PNG on disk, since the picker result below passes only its path.
        Files.write(photo.toPath(), Media.png("foto"));
        // Storage permissions are granted so the app can read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginTest.tapWall(R.id.clickVirtualMessageLayout);
        screen = openPostScreen();
        screen.findViewById(R.id.layoutAddPhoto).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.layoutGallery).performClick();
        // Choosing the gallery starts a picker for result; the test answers it with the file path
        // under the extra key the app reads.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_string_array_list", new ArrayList<>(Arrays.asList(photo.getPath()))));
        post(screen, "Fotoğraf");
        // Four in total: two from the text post plus two from the photo post.
        AppRun.waitUntil(() -> shareEvents().size() == 4);

        List<String> events = shareEvents();
        // The two networks finish in no fixed order, so the labels are sorted before comparing.
        Collections.sort(events);
        assertEquals(Arrays.asList("facebook_share_successful", "facebook_share_successful",
                "twitter_share_successful", "twitter_share_successful"), events);
        List<String> tweets = logs("StatusesService");
        // The last tweet carries the photo, logged as media after the link.
        assertTrue(tweets.get(tweets.size() - 1).startsWith("@yerelkullanici tweeted: Fotoğraf #TaylanKaya taylankaya.example/tw (media "));
        // The media upload log ends with the file's size in bytes, tying the upload to this file.
        assertTrue(logs("MediaService").get(0).endsWith("(" + photo.length() + " bytes)"));
        // The second Graph request is the photo post to /me/photos, with the text as its caption.
        assertTrue(logs("GraphRequest").get(1).startsWith("posted to /me/photos:"));
        assertTrue(logs("GraphRequest").get(1).contains("\"caption\":\"Fotoğraf #TaylanKaya taylankaya.example\\/fb\""));
        // both posts are on the wall, as Ayşe
        String wall = wallOfAyse();
        // The wall text doubles as the failure message; the image path shows the photo reached the
        // wall.
        assertTrue(wall, wall.contains("Merhaba duvar #TaylanKaya") && wall.contains("Fotoğraf #TaylanKaya") && wall.contains("/uploads/img-1.png"));
    }

    @Test
    public void cancelledFacebookLoginSharesToTwitterOnly() throws Exception {
        WallPostActivity screen = twitterLoginToPostScreen();
        screen.findViewById(R.id.layoutFacebook).performClick();
        // Cancelling leaves Facebook unticked and stores no token.
        LoginTest.answerLogin(screen, Activity.RESULT_CANCELED);

        // the Facebook box stays unticked; the post goes to the wall and to Twitter alone
        ImageView box = (ImageView) screen.findViewById(R.id.imgCheckboxFacebook);
        // The checkbox still shows the unchecked drawable, compared by its resource id.
        assertEquals(R.drawable.ic_box_unchecked, shadowOf(box.getDrawable()).getCreatedFromResId());
        post(screen, "Sadece Twitter");
        // Waits for both the screen closing and one share event, since either may come first.
        AppRun.waitUntil(() -> screen.isFinishing() && shareEvents().size() == 1);
        assertEquals(Arrays.asList("twitter_share_successful"), shareEvents());
        assertEquals("", storage.getString("facebook_token", ""));
        // No Graph request was logged, so nothing went to Facebook.
        assertTrue(logs("GraphRequest").isEmpty());
        assertTrue(wallOfAyse().contains("Sadece Twitter #TaylanKaya"));
    }
}
