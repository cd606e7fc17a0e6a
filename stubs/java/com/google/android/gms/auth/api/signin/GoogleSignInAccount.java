/* Stand-in for Google sign-in (not available here): a signed-in account by its name. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }
}
