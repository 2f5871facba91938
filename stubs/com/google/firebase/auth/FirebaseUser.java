package com.google.firebase.auth;

/**
 * Stand-in for a signed-in Firebase user.
 */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;

    /**
     * Unlike Firebase's abstract FirebaseUser, this one is built directly.
     */
    public FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
