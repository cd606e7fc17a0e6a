/* Stand-in for Google sign-in (not available here). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public Status getStatus() {
        // Every failure reads as cancelled here.
        return account != null ? new Status(0, "SUCCESS") : new Status(12501, "SIGN_IN_CANCELLED");
    }
}
