package com.belroto.partnertaylankayaofficial.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.StandInServer;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Steps the job tests share: a Google sign-in as the app does it, and waiting for the app's requests to end. */
class JobSteps {

    /** Opens the login sheet from the profile menu item, as a user with no account does. */
    static Dialog profileLoginSheet(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Signs in from a login sheet with the Google account whose id token is given (the sign-in
     * stand-in's setting); the app's saveAuth call to the server completes it.
     */
    static void signInWithGoogle(MainActivity activity, Dialog sheet, String idToken, final String expectedUserId) throws Exception {
        System.setProperty("stub.google.idToken", idToken);
        try {
            sheet.findViewById(R.id.imgGoogleLogin).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        } finally {
            System.clearProperty("stub.google.idToken");
        }
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expectedUserId.equals(MainActivity.localStorage.getString("belroto_user_id", ""));
            }
        });
        settle();
    }

    /**
     * Waits until the app's shared HTTP client has had no request running for a while, the main
     * looper running meanwhile, so that a chain of requests and replies has come to its end.
     */
    static void settle() throws Exception {
        final OkHttpClient client = ((PartnerApplication) RuntimeEnvironment.getApplication()).getClient();
        final int[] quiet = {0};
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                quiet[0] = client.dispatcher().runningCallsCount() == 0 ? quiet[0] + 1 : 0;
                return quiet[0] >= 5;
            }
        });
    }

    /** Waits until a view with this id, whose text view textId shows this text, is laid out under root. */
    static View viewWithText(final View root, final int id, final int textId, final String text) throws Exception {
        final View[] found = new View[1];
        AppRun.waitUntil(() -> (found[0] = find(root, id, textId, text)) != null);
        return found[0];
    }

    private static View find(View view, int id, int textId, String text) {
        if (view.getId() == id) {
            View label = view.findViewById(textId);
            if (label instanceof TextView && ((TextView) label).getText().toString().equals(text)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), id, textId, text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Points the app, before its start, at a stand-in server of its own instead of the run's: one
     * whose seed has the first text after the given one replaced. The caller stops it.
     */
    static StandInServer serverWith(AppRun run, String after, String text, String replacement) throws Exception {
        String seed = StandInServer.readSeed();
        int at = seed.indexOf(text, seed.indexOf(after));
        run.server.stop();
        StandInServer server = new StandInServer(seed.substring(0, at) + replacement + seed.substring(at + text.length()));
        server.start(0);
        System.setProperty(HostOverride.SETTING, server.url());
        return server;
    }
}
