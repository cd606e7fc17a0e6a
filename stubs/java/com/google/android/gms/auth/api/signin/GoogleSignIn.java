/*
 * Stand-in for Google sign-in (not available here). Nobody is signed in until a sign-in result
 * says so (see Auth); the account then stays signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    /**
     * Options are ignored; every call gives a fresh client.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
