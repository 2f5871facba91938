package com.google.firebase.auth;

/**
 * Stand-in for a Firebase credential: the provider and its ID token.
 */
public class AuthCredential {
    private final String provider;
    private final String idToken;

    /**
     * Firebase's AuthCredential is abstract; this one is concrete.
     */
    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }
}
