package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for the Google Sign-In client: its intent asks the account picker for an account with
 * an ID token for the options' server client id.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
