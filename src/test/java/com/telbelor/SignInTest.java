/*
 * Drives tools.TrySignIn and SignOut for google, fb and apple, and reads the results from
 * Callback.signCallBackInfo. That is a list of JSON strings, one per reported attempt. For google
 * and fb the test plays the account picker with answerPicker, returning a result for the activity
 * the app started. Apple goes through OAuthProvider, which fails unless setAccountForTest gave it
 * an account. Whether a Firebase user remains afterwards is checked through
 * activity.getFirebaseCurrentUser().
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends GameTestBase {
    @Before
    public void start() {
        startApp();
    }

    /** The account picker's part: answers the sign-in activity that was started last. */
    private void answerPicker(int expectedRequestCode, int resultCode, Intent data) {
        // The request code must match, or the answer would go to the wrong provider; these tests
        // expect 7 for google and 64206 for fb.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedRequestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // Results are handled through posted callbacks, so the looper is run before the callback
        // list is read.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject lastSignIn() throws Exception {
        // Each entry is one report as a JSON string; only the newest is parsed.
        return new JSONObject(Callback.signCallBackInfo.get(Callback.signCallBackInfo.size() - 1));
    }

    @Test
    public void googleSignInSendsTheUserAndSignOutClearsIt() throws Exception {
        tools.TrySignIn("google");
        // GoogleSignIn.getSignedInAccountFromIntent reads the "idToken" extra and turns it into
        // the account.
        answerPicker(7, Activity.RESULT_OK, new Intent().putExtra("idToken", "token-of-anna"));
        JSONObject signIn = lastSignIn();
        assertEquals("google", signIn.getString("source"));
        assertEquals("complete", signIn.getString("result"));
        assertFalse(signIn.getString("id").isEmpty());

        // A signed-in user is reported again without the picker.
        tools.TrySignIn("google");
        // No activity was started for a result, so the existing user was reported without the
        // picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(signIn.getString("id"), lastSignIn().getString("id"));

        tools.SignOut("google");
        assertNull(activity.getFirebaseCurrentUser());
    }

    @Test
    public void googleSignInWithoutAnAccountOrTokenSendsTheError() throws Exception {
        tools.TrySignIn("google");
        // Null data makes getSignedInAccountFromIntent fail with CANCELED, which the app reports
        // as "error".
        answerPicker(7, Activity.RESULT_CANCELED, null);
        assertEquals("error", lastSignIn().getString("result"));

        tools.TrySignIn("google");
        // The stub only treats a missing token as cancelled, so this empty token reaches the app
        // as an account, and the app still reports "error".
        answerPicker(7, Activity.RESULT_OK, new Intent().putExtra("idToken", ""));
        assertEquals("error", lastSignIn().getString("result"));
        // Two failed attempts give exactly two reports.
        assertEquals(2, Callback.signCallBackInfo.size());
        assertNull(activity.getFirebaseCurrentUser());
    }

    @Test
    public void facebookCancelIsSentBack() throws Exception {
        tools.TrySignIn("fb");
        answerPicker(64206, Activity.RESULT_CANCELED, null);
        // Unlike google, a cancelled Facebook picker is reported as "canceled" with no other
        // fields.
        assertEquals("{\"source\":\"fb\",\"result\":\"canceled\"}", Callback.signCallBackInfo.get(0));
    }

    @Test
    public void appleFailsWhenTheUserBacksOutAndSendsEmptyForMissingFields() throws Exception {
        tools.TrySignIn("apple");
        ShadowLooper.idleMainLooper();
        // With no test account the provider flow fails, and that is reported as "error".
        assertEquals("{\"source\":\"apple\",\"result\":\"error\"}", Callback.signCallBackInfo.get(0));

        OAuthProvider.setAccountForTest(new FirebaseUser("apple-uid", null, "b@example.org"));
        tools.TrySignIn("apple");
        ShadowLooper.idleMainLooper();
        JSONObject signIn = lastSignIn();
        // The account's null second field comes back as the string "empty" rather than being left
        // out.
        assertEquals("empty", signIn.getString("username"));
        assertEquals("b@example.org", signIn.getString("email"));
        assertEquals("apple-uid", signIn.getString("id"));
        assertNotNull(activity.getFirebaseCurrentUser());
    }
}
