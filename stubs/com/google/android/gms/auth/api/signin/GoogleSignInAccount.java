package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the Google account that the picker returned.
 */
public class GoogleSignInAccount {
    /**
     * Only the ID token is kept, unlike the Play services account.
     */
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
