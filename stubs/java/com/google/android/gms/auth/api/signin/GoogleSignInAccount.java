/* Stand-in for Google sign-in (not available here): a signed-in account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
