/*
 * Brings up the game's process in a fixed order: attribution, analytics, push, billing and
 * sign-in, then the ExternalTools object, and only after all of these the ready flag. It keeps
 * itself in a static field, so static helpers and other classes can reach it without a Context. It
 * sends every activity result to the Facebook callback manager, and sends the Google sign-in
 * result on to ExternalTools. It also hands out two install identifiers: a random one it stores,
 * and one it reads from the system.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.push.internal.logic.PushClient;
import com.elephantgames.strangeinvestbecoming.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The launcher activity: it initialises the libraries and creates the ExternalTools that the game
 * engine calls.
 */
public class NeActivity extends Activity {

    private static final String TAG = "NeActivity";

    /**
     * Request code of the Google sign-in activity; ExternalTools starts it with the same value.
     */
    private static final int RC_SIGN_IN = 7;

    /**
     * getInstance returns null until the first onCreate sets this field, and getBuildVersion reads
     * it too, so both need an activity to have been created.
     */
    private static NeActivity sInstance;

    /**
     * ExternalTools measures its game_time parameter from this moment.
     */
    private Date mStartTime;
    private boolean bSDKInit = false;
    private ExternalTools mExternalTools;
    private CallbackManager mCallbackManager;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;

    public static NeActivity getInstance() {
        return sInstance;
    }

    public static int getBuildVersion() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getBuildVersion: " + e.getMessage());
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any library starts, so code that runs during the steps below can already
        // reach the activity through getInstance.
        sInstance = this;
        mStartTime = new Date();
        setContentView(R.layout.main_layout);

        // The Facebook SDK is set up before its callback manager is created, and that manager
        // later receives every activity result.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        // The conversion listener fires later, from the attribution library, so the media source
        // can reach preferences well after onCreate returns.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The install's media source is what logEvents sends as "mediasource".
                Object mediaSource = conversionData.get("media_source");
                // When there is no media source nothing is written, so a value stored earlier
                // stays.
                if (mediaSource != null) {
                    getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                            .edit().putString("sMediaSource", mediaSource.toString()).apply();
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d(TAG, "onConversionDataFail: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.d(TAG, "onAttributionFailure: " + error);
            }
        }, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);

        DTDAnalytics.INSTANCE.initialize(getString(R.string.eltenix_app_key), getString(R.string.eltenix_backend_url), this);

        // The push client is built from the resource strings and then given the launch intent;
        // onNewIntent repeats that hand-over for every later intent.
        PushClient pushClient = PushClient.Companion.getInstance(this, getString(R.string.gcm_defaultSenderId),
                getString(R.string.project_id), getString(R.string.google_app_id), getString(R.string.google_api_key));
        pushClient.startPushService();
        pushClient.setIntent(getIntent());

        PurchaseController.getInstance().init(this);

        mAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The options ask for an ID token for the web client id, which onActivityResult hands to
        // firebaseAuthWithGoogle, and for the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mExternalTools = new ExternalTools(this);
        // Set last, so getSDKInit reports true only once every step above has returned without
        // throwing.
        bSDKInit = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launch
        // one.
        setIntent(intent);
        PushClient.Companion.getInstance(this).setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook callback manager first, whatever its request code;
        // only the sign-in code goes on to the Google path.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and that case
                // goes to firebaseAuthWithGoogleError instead of the token path.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                mExternalTools.firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                mExternalTools.firebaseAuthWithGoogleError();
            }
        }
    }

    /**
     * The ExternalTools that the engine calls.
     */
    public ExternalTools getExternalTools() {
        return mExternalTools;
    }

    public boolean getSDKInit() {
        return bSDKInit;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * This install's id, made on first use and kept in MyPreferences.
     */
    public String getUDID() {
        // The id lives in the same MyPreferences file that holds the media source.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String udid = sharedPref.getString("udid", null);
        if (udid == null) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a second call in the same process returns the same id.
            udid = UUID.randomUUID().toString();
            sharedPref.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public String getAndroidID() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty string stands for a missing system id, so callers never get null.
        return androidId != null ? androidId : "";
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public FirebaseAuth getAuth() {
        return mAuth;
    }

    public FirebaseUser getFirebaseCurrentUser() {
        return mAuth.getCurrentUser();
    }

    public GoogleSignInClient getSingInClient() {
        return mGoogleSignInClient;
    }
}
