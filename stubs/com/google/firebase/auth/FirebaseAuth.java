package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (not served here). The signed-in user is kept in the
 * default app's preferences, so it outlives a restart as the real one does. A credential with an
 * ID token signs in a user whose uid comes from that token; an empty one fails. A provider flow
 * fails as when the user backs out, unless a test has set the account it returns
 * (OAuthProvider.setAccountForTest).
 */
public class FirebaseAuth {
    private final SharedPreferences store;

    private FirebaseAuth(Context context) {
        store = context.getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        // Builds a new instance on each call, where Firebase returns one shared instance for the
        // default app.
        return new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
    }

    public FirebaseUser getCurrentUser() {
        String uid = store.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, store.getString("name", null), store.getString("email", null));
    }

    public void signOut() {
        store.edit().clear().apply();
    }

    /** No flow is left pending here: a provider flow ends before its task is handed back. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        }
        // The uid is a name-based UUID of provider and token, so the same token always gives the
        // same uid, where Firebase assigns uids on its server.
        String uid = UUID.nameUUIDFromBytes((credential.getProvider() + idToken).getBytes()).toString();
        return signIn(new FirebaseUser(uid, null, null));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        FirebaseUser account = OAuthProvider.takeAccount();
        if (account == null) {
            return Tasks.forException(new FirebaseException("The web operation was canceled by the user."));
        }
        return signIn(account);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        store.edit()
                .putString("uid", user.getUid())
                .putString("name", user.getDisplayName())
                .putString("email", user.getEmail())
                .apply();
        return Tasks.forResult(new AuthResult(user));
    }
}
