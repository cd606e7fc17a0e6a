/*
 * Stand-in for Google sign-in (not available here). The sign-in screen's result intent carries the
 * chosen account's name in the extra "account"; without it the sign-in failed.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInResults;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return SignInResults.fromIntent(data);
        }
    }
}
