package com.belroto.partnertaylankayaofficial.jobs;

import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialcamera.MaterialCamera;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.WallPostActivity;
import com.belroto.standin.Media;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Posting to the wall: an empty post; a photo taken with the camera and a video recorded with it,
 * uploaded and saved, the video shown on the wall once the portal has made it ready; a banned
 * user. (Text and gallery photo posts are ShareToSocialTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class WallPostTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty(MaterialCamera.SETTING);
        System.clearProperty("stub.facebook.token");
    }

    @Test
    public void emptyPostRefusedVideoPostUploadedSavedAndFollowed() throws Exception {
        run.start();
        JobSteps.signInWithGoogle(run.activity, JobSteps.profileLoginSheet(run.activity), "g-elif", "105");
        final RecyclerView list = WallTest.openWall();

        // with no text the share button stays grey and a tap sends nothing
        MainActivity.wallFragment.getView().findViewById(R.id.clickVirtualMessageLayout).performClick();
        WallPostActivity empty = Robolectric.buildActivity(WallPostActivity.class, postScreen()).setup().get();
        empty.findViewById(R.id.txtSharePost).performClick();
        JobSteps.settle();
        assertEquals(View.GONE, empty.findViewById(R.id.layoutLoading).getVisibility());
        assertFalse(empty.isFinishing());
        assertEquals("", MainActivity.currentAddedPostId);

        // a photo taken with the camera from the wall's photo button: uploaded, then saved with its URL
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("kamera.uygulamasi", "kamera.uygulamasi.Cek");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        MainActivity.wallFragment.getView().findViewById(R.id.clickVirtualPhotoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCamera).performClick();
        Intent capture;
        do {
            // earlier starts are listed here too
            capture = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), Media.png("sahne"));
        shadowOf(run.activity).receiveResult(capture, Activity.RESULT_OK, null);
        final WallPostActivity photo = Robolectric.buildActivity(WallPostActivity.class, postScreen()).setup().get();
        AppRun.waitUntil(() -> MainActivity.requestHelper.getUploadedImageUrl() != null);
        ((EditText) photo.findViewById(R.id.editTextWall)).setText("Sahneden");
        photo.findViewById(R.id.txtSharePost).performClick();
        AppRun.waitUntil(() -> photo.isFinishing() && !MainActivity.currentAddedPostId.isEmpty());
        JSONObject photoPost = WallTest.post(MainActivity.currentAddedPostId);
        assertEquals("Sahneden #TaylanKaya", photoPost.getString("text"));
        assertTrue(photoPost.getString("image").contains("/uploads/"));

        // the wall's video button, then the gallery: the picked video is uploaded from its address
        final Uri picked = Uri.parse("content://media/external/video/media/41");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(Media.mp4()));
        MainActivity.wallFragment.getView().findViewById(R.id.clickVirtualVideoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutGallery).performClick();
        Intent pick;
        do {
            pick = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        assertEquals("video/*", pick.getType());
        shadowOf(run.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), postScreen().getStringExtra("videoPath"));
        AppRun.waitUntil(() -> MainActivity.requestHelper.getUploadedVideoUrl() != null);

        // the wall's video button, then the camera: the recording is uploaded and the post screen
        // opens over the app, which stops as on a device
        File video = File.createTempFile("kayit", ".mp4");
        Files.write(video.toPath(), Media.mp4());
        System.setProperty(MaterialCamera.SETTING, video.getPath());
        MainActivity.wallFragment.getView().findViewById(R.id.clickVirtualVideoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCamera).performClick();
        Intent intent = postScreen();
        assertEquals(video.getPath(), intent.getStringExtra("videoPath"));
        run.controller.pause().stop();
        final WallPostActivity screen = Robolectric.buildActivity(WallPostActivity.class, intent).setup().get();
        AppRun.waitUntil(() -> screen.findViewById(R.id.videoView).getVisibility() == View.VISIBLE
                && MainActivity.requestHelper.getUploadedVideoUrl() != null);

        // shared: the screen closes and the app comes back, its resume ending the wall's checks on
        // the video; the portal ends the processing on its own (3 s in the seed), and a later wall
        // load shows the post
        ((EditText) screen.findViewById(R.id.editTextWall)).setText("Provadan");
        final String photoPostId = MainActivity.currentAddedPostId;
        screen.findViewById(R.id.txtSharePost).performClick();
        AppRun.waitUntil(() -> screen.isFinishing() && !MainActivity.currentAddedPostId.equals(photoPostId));
        run.controller.restart().resume();
        Thread.sleep(3000);
        HomeListsTest.pull((ViewGroup) MainActivity.wallFragment.getView().findViewById(R.id.swipeRefreshLayout));
        AppRun.waitUntil(() -> WallTest.shows(list, "Provadan #TaylanKaya"));
        assertEquals(3, rowShowing(list, "Provadan #TaylanKaya").getItemViewType());
        JSONObject saved = WallTest.post(MainActivity.currentAddedPostId);
        assertEquals("Provadan #TaylanKaya", saved.getString("text"));
        assertEquals(MainActivity.requestHelper.getUploadedVideoUrl(), saved.getJSONObject("video").getString("id"));
        assertEquals("active", saved.getString("status"));
    }

    @Test
    public void bannedUserIsStopped() throws Exception {
        // seed user 104 (Can) is banned from the wall
        System.setProperty("stub.facebook.token", "fb-can");
        run.start();
        LoginTest.tapWall(R.id.clickVirtualMessageLayout);
        SocialFeedTest.logInThrough(ShadowDialog.getLatestDialog(), run.activity, "104");
        JobSteps.settle();

        // after the login the message screen is not opened: the ban is shown instead
        Dialog banned = ShadowDialog.getLatestDialog();
        assertTrue(banned.isShowing());
        assertTrue(((TextView) banned.findViewById(R.id.txtBlocked)).getText().toString().endsWith("engellendiğiniz için paylaşım yapamazsınız."));
        for (Intent started; (started = shadowOf(run.activity).getNextStartedActivity()) != null; ) {
            assertFalse(WallPostActivity.class.getName().equals(String.valueOf(started.getComponent())));
        }
    }

    /** The post screen MainActivity started last (the sign-in screens started before it passed over). */
    private Intent postScreen() throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.waitUntil(() -> {
            next[0] = shadowOf(run.activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().equals(WallPostActivity.class.getName());
        });
        return next[0];
    }
}
