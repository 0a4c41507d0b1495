package com.belroto.partnertaylankayaofficial.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the wall, post and profile tests share: the wall page, its rows, a sign-in through the
 * app's login dialog, and a look at the stand-in server's wall.
 */
class WallSteps {

    static LocalStorage storage() {
        return ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
    }

    /** Selects the wall tab and waits until its posts show. */
    static RecyclerView openWall() throws Exception {
        MainActivity.viewPager.setCurrentItem(6);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.wallFragment != null && MainActivity.wallFragment.getView() != null;
            }
        });
        final RecyclerView list = (RecyclerView) MainActivity.wallFragment.getView().findViewById(R.id.recyclerView);
        waitFor(list, "Bugün Taylan Kaya dinleme günü #TaylanKaya");
        return list;
    }

    /** The row showing a text, scrolled into view; null when the list has none. */
    static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Whether a view, or a visible view inside it, shows the text. */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static View waitFor(final RecyclerView list, final String text) throws Exception {
        final View[] found = new View[1];
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = row(list, text);
                return found[0] != null;
            }

            @Override
            public String toString() {
                return "a row showing " + text;
            }
        });
        return found[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in with Google from the open login dialog, as the local account whose id token is given. */
    static void googleLogin(Activity activity, String idToken) throws Exception {
        System.setProperty("stub.google.idToken", idToken);
        dialog().findViewById(R.id.imgGoogleLogin).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        waitSignedIn();
    }

    /** Signs in with Facebook from the open login dialog, as the local account whose token is given. */
    static void facebookLogin(final Activity activity, String token) throws Exception {
        System.setProperty("stub.facebook.token", token);
        dialog().findViewById(R.id.imgFacebookLogin).performClick();
        final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                login[0] = shadowOf(activity).getNextStartedActivityForResult();
                return login[0] != null;
            }
        });
        shadowOf(activity).receiveResult(login[0].intent, Activity.RESULT_OK, new Intent());
        waitSignedIn();
    }

    private static void waitSignedIn() throws Exception {
        AppRun.waitUntil(() -> !storage().getString("belroto_user_accessToken", "").equals(""));
        settle();
    }

    /**
     * Waits until the app's HTTP client has no call in flight and the main looper has nothing left
     * to run, several checks in a row: what a sign-in or a tap set going has landed.
     */
    static void settle() throws Exception {
        final okhttp3.Dispatcher calls = ((PartnerApplication) RuntimeEnvironment.getApplication()).getClient().dispatcher();
        final int[] quiet = {0};
        AppRun.waitUntil(() -> {
            quiet[0] = calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** A wall post as the stand-in server has it now; null when it has none. */
    static JSONObject post(AppRun run, String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.url() + "/" + StandInServer.PORTAL
                + "/json/newapi/getChannelWallPost?post=" + id).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }
}
