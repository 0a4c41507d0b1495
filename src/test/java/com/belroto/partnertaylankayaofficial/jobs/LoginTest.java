package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.activities.WallPostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: logging in with Facebook, Twitter or Google from the login dialog, opened from the menu or by
 * an action that needs a login. The sign-in stand-ins complete for a seed account (its provider token
 * in seed.json, set through the stand-ins' system properties), saveAuth finds that user, the app
 * stores and shows it, and the action that asked for the login goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppRun run;
    private MainActivity activity;
    private LocalStorage storage;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("stub.facebook.token");
        System.clearProperty("stub.twitter.token");
        System.clearProperty("stub.google.idToken");
    }

    /** Taps a provider (R.id.imgFacebookLogin, imgTwitterLogin, imgGoogleLogin) in the open login dialog. */
    static void tapLogin(int provider) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(provider).performClick();
    }

    /**
     * Waits for the login screen the activity opens for result and hands its answer back as the
     * user would: done (RESULT_OK, the screen's own intent back) or backed out (RESULT_CANCELED, no
     * intent).
     */
    static void answerLogin(Activity activity, int resultCode) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        AppRun.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // Robolectric lists every start in both of its lists
        shadow.getNextStartedActivity();
        shadow.receiveResult(login.intent, resultCode, resultCode == Activity.RESULT_OK ? login.intent : null);
    }

    /** Taps the wall page's button (the wall page opened first). */
    static void tapWall(int button) throws Exception {
        MainActivity.viewPager.setCurrentItem(MainActivity.wallPositionMain);
        AppRun.waitUntil(() -> MainActivity.wallFragment != null && MainActivity.wallFragment.getView() != null);
        MainActivity.wallFragment.getView().findViewById(button).performClick();
    }

    private void start() throws Exception {
        activity = run.start();
        storage = ((PartnerApplication) activity.getApplication()).getLocalStorage();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbarMain)).getMenu().findItem(id);
    }

    /** The user is saved once MainActivity shows its avatar as the profile icon. */
    private void waitForUser() throws Exception {
        AppRun.waitUntil(() -> activity.menuPictureSet);
    }

    @Test
    public void facebookFromTheMenu() throws Exception {
        System.setProperty("stub.facebook.token", "fb-ayse");
        start();
        activity.onOptionsItemSelected(menuItem(R.id.action_profile));
        tapLogin(R.id.imgFacebookLogin);
        answerLogin(activity, Activity.RESULT_OK);
        waitForUser();

        // the seed user of that Facebook account, with all it has
        assertEquals("101", storage.getString("belroto_user_id", ""));
        assertEquals("Ayşe Yılmaz", storage.getString("belroto_user_name", ""));
        assertTrue(storage.getString("belroto_user_avatar", "").endsWith("/media/img/uye-101.png"));
        assertEquals("500", storage.getString("belroto_user_balance", ""));
        assertEquals(2310, storage.getInt("user_points_all", 0));
        assertTrue(storage.getString("belroto_user_badge", "").endsWith("/media/img/rozet-altin.png"));
        assertEquals("false", storage.getString("belroto_wall_banned_status", ""));
        assertEquals("fb-ayse", storage.getString("facebook_token", ""));
        // shown as logged in: the avatar is the profile icon, and the profile opens now
        assertTrue(menuItem(R.id.action_profile).getIcon() instanceof BitmapDrawable);
        activity.onOptionsItemSelected(menuItem(R.id.action_profile));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", profile.getStringExtra("userId"));
    }

    @Test
    public void twitterFromTheWallMessageGoesOnToWriting() throws Exception {
        System.setProperty("stub.twitter.token", "tw-mehmet");
        start();
        tapWall(R.id.clickVirtualMessageLayout);
        tapLogin(R.id.imgTwitterLogin);
        answerLogin(activity, Activity.RESULT_OK);
        waitForUser();

        assertEquals("102", storage.getString("belroto_user_id", ""));
        assertEquals("Mehmet Demir", storage.getString("belroto_user_name", ""));
        assertEquals("40", storage.getString("belroto_user_balance", ""));
        assertEquals(1980, storage.getInt("user_points_all", 0));
        assertEquals("", storage.getString("belroto_user_badge", ""));
        assertEquals("tw-mehmet", storage.getString("twitter_token", ""));
        // the message the login was asked for can be written now
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#TaylanKaya", next.getStringExtra("hashtag"));
    }

    @Test
    public void googleFromTheWallGiftGoesOnToGifts() throws Exception {
        System.setProperty("stub.google.idToken", "g-zeynep");
        start();
        tapWall(R.id.clickVirtualLayout);
        tapLogin(R.id.imgGoogleLogin);
        answerLogin(activity, Activity.RESULT_OK);
        waitForUser();

        assertEquals("103", storage.getString("belroto_user_id", ""));
        // the gift popup the login was asked for opens, with the user's name and coins
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(gifts.isShowing());
        assertEquals("Zeynep Kaya", ((TextView) gifts.findViewById(R.id.txtViewTitle)).getText().toString());
        assertEquals("1.200", ((TextView) gifts.findViewById(R.id.txtBalance)).getText().toString());
    }

    @Test
    public void cancelledLoginSavesNobody() throws Exception {
        start();
        tapWall(R.id.clickVirtualLayout);
        Dialog login = ShadowDialog.getLatestDialog();
        tapLogin(R.id.imgGoogleLogin);
        answerLogin(activity, Activity.RESULT_CANCELED);
        shadowOf(Looper.getMainLooper()).idle();

        // no account comes back: nothing is saved and the gifts stay closed
        assertEquals("", storage.getString("belroto_user_id", ""));
        assertFalse(activity.menuPictureSet);
        assertEquals(login, ShadowDialog.getLatestDialog());
        assertFalse(login.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
