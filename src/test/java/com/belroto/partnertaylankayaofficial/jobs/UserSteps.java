package com.belroto.partnertaylankayaofficial.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Small steps the job tests share: what a user sees and taps, and the screens the app starts. */
final class UserSteps {

    private UserSteps() {
    }

    /**
     * The next screen started for this request code; screens started before it (a plain start is
     * recorded with code -1 too) are passed over.
     */
    static ShadowActivity.IntentForResult startedForResult(Activity activity, final int requestCode) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        while (true) {
            AppRun.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadow.peekNextStartedActivityForResult() != null;
                }
            });
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next.requestCode == requestCode) {
                return next;
            }
        }
    }

    /** Waits until the latest dialog holds a view with this id. */
    static Dialog dialogWith(final int id) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a view with this id, holding a text view with this id and text, is laid out under root. */
    static View viewWithText(final View root, final int id, final int textId, final String text) throws Exception {
        final View[] found = new View[1];
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(root, id, textId, text);
                return found[0] != null;
            }

            @Override
            public String toString() {
                return "a view showing " + text;
            }
        });
        return found[0];
    }

    private static View find(View view, int id, int textId, String text) {
        if (view.getId() == id) {
            View label = view.findViewById(textId);
            if (label instanceof TextView && ((TextView) label).getText().toString().equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), id, textId, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
