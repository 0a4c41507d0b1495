// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. A login opens the login screen
// for result under request code 5, the code the app's activities pass to their CallbackManager.
// There is no Facebook here: when that result comes back OK, the login completes for the local
// account of the system properties "stub.facebook.id" and "stub.facebook.token" (the name that
// "/me" answers is "stub.facebook.name"), and the registered callback gets it; a cancelled
// result calls onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    static final int LOGIN_REQUEST_CODE = 5;
    static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";

    private static LoginManager instance;

    private final List<String> requestedPermissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin(resultCode, callback);
            }
        });
    }

    /**
     * May be called off the main thread; the login screen is started on it.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        synchronized (requestedPermissions) {
            requestedPermissions.clear();
            requestedPermissions.addAll(permissions);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
            }
        });
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        AccessToken token;
        synchronized (requestedPermissions) {
            token = new AccessToken(System.getProperty("stub.facebook.token", "local-facebook-token"),
                    System.getProperty("stub.facebook.id", "100000000000001"), requestedPermissions);
        }
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
