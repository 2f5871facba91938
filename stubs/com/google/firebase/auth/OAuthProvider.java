package com.google.firebase.auth;

import java.util.List;

/**
 * Stand-in for a Firebase OAuth provider (such as "apple.com"), whose sign-in flow runs in a
 * browser that no machine here has. The flow returns the account a test has set, once.
 */
public class OAuthProvider {
    private static FirebaseUser accountForTest;

    private OAuthProvider() {
    }

    public static Builder newBuilder(String providerId) {
        // The provider id is dropped, so every builder gives the same provider.
        return new Builder();
    }

    public static void setAccountForTest(FirebaseUser account) {
        accountForTest = account;
    }

    static FirebaseUser takeAccount() {
        FirebaseUser account = accountForTest;
        accountForTest = null;
        return account;
    }

    public static class Builder {
        public Builder setScopes(List<String> scopes) {
            // Scopes are ignored.
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
