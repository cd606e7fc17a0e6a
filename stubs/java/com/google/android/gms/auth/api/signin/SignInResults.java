/* Stand-in for Google sign-in (not available here): reads a sign-in screen's result. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class SignInResults {
    public static final String EXTRA_ACCOUNT = "account";

    public static GoogleSignInResult fromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (name != null) {
            GoogleSignIn.lastAccount = new GoogleSignInAccount();
        }
        return new GoogleSignInResult(name == null ? null : GoogleSignIn.lastAccount);
    }
}
