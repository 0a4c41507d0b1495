// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi. The
// sign-in intent stands for the account picker: it carries the local account's id token (the
// system property "stub.google.idToken"), so when the activity gets it back as the result of its
// sign-in request, the sign-in completes for that account. A result with no intent, or one
// without the token, is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION)
                .putExtra(EXTRA_ID_TOKEN, System.getProperty("stub.google.idToken", "local-google-id-token"));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data != null ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(Status.SUCCESS));
    }
}
