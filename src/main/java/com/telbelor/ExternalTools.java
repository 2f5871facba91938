/*
 * Carries out Android-side work for the NeActivity given to the constructor: opening links, mail
 * and store pages, buy and restore checks through PurchaseController, analytics events, window
 * flags, third-party sign-in, and saving images and audio to public storage. Results reach the
 * game through static Callback methods such as RestorePurchaseCallback and sendSignCallBackInfo
 * rather than through return values. Each logEvents* method returns early until getSDKInit is
 * true, builds a common field map with getEventParam, copies it into DTDAnalytics parameters and
 * then sends one named event per recognized id to AppsFlyer and DTDAnalytics. UI work is posted
 * with runOnUiThread, while the state fields flagNoSleepAndroid and bPlacementStarting change on
 * the calling thread. onPlacementContentClosed takes one queued PlacementEvent per call and
 * replays it by name through RequestType.
 */
package com.telbelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters;
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters;
import com.elephantgames.strangeinvestbecoming.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalTools {

    /**
     * The activity that every method relies on for context, intents, window access, preferences
     * and the auth, sign-in and analytics objects it exposes; it is set once in the constructor
     * and never replaced.
     */
    private NeActivity sNeActivity;

    private final String TAG = "ExternalTools";

    public ExternalTools(NeActivity neactivity) {

        this.sNeActivity = neactivity;
    }

    public static String EXTRA_MESSAGE = "rating";

    /**
     * Request code passed with the Google sign-in intent in TrySignIn, so the activity's result
     * for that intent arrives tagged with 7.
     */
    private final static int RC_SIGN_IN = 7;
    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;

    /**
     * Set to true by logEvents after it sends an event for a recognized id, and reset to false by
     * onPlacementContentClosed; the logEvents* methods print it in their debug lines but do not
     * branch on it.
     */
    private boolean bPlacementStarting = false;

    /**
     * Takes the oldest queued PlacementEvent (index 0) and replays it on the UI thread. Each call
     * handles at most one entry, so three queued events need three closes. A null entry is removed
     * and dropped without replay. Only the logEvents name is dispatched; other names known to
     * RequestType fall to default and do nothing, and a name it does not know makes getType throw
     * RuntimeException on the UI thread.
     */
    public void onPlacementContentClosed() {
        Log.i(TAG, "onPlacementContentClosed");
        // Cleared before the queue is checked, so the flag resets even when nothing is waiting.
        bPlacementStarting = false;
        if (!placementEvents.isEmpty()) {
            final PlacementEvent plEv = placementEvents.elementAt(0);
            // The entry leaves the queue before its replay is posted, so a later close takes the
            // next entry rather than replaying this one again.
            placementEvents.remove(0);
            if (plEv == null)
                return;
            Log.i(TAG, "onPlacementContentClosed plEv.funcName = " + plEv.funcName);
            // plEv is final so the posted Runnable still holds this dequeued entry after the
            // method has returned.
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onPlacementContentClosed::runOnUiThread plEv.funcName = " + plEv.funcName);
                    RequestType rT = RequestType.getType(plEv.funcName);
                    switch (rT) {

                        case logEvents: {
                            // The first stored argument is cast to Integer and unboxed into the
                            // int parameter; an entry whose first argument is not an Integer
                            // throws ClassCastException here, and a null argument throws
                            // NullPointerException, both on the UI thread.
                            ExternalTools.this.logEvents((Integer) plEv.get(0));
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    // messaging functions
    public void openURL(String sURL) {
        Log.d(TAG, "sURL = " + sURL);

        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
        sNeActivity.startActivity(rIntent);
    }

    public void showPrivacy() {
        Log.d(TAG, "showPrivacy");
        // Opens a fixed policy page in whatever app handles http links; showTerms below works the
        // same way with a second fixed page.
        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacy-policy/"));
        sNeActivity.startActivity(rIntent);
    }

    public void showTerms() {
        Log.d(TAG, "showTerms");
        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/terms-of-use"));
        sNeActivity.startActivity(rIntent);
    }

    public void showSupport() {
        Log.d(TAG, "showSupport");
        // The same single address is used for both the To and the CC field, with a placeholder
        // subject and body.
        String[] TO = {"support@publisher.example"};
        String[] CC = {"support@publisher.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, CC);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Your subject");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Email message goes here");

        // Wrapped in a chooser titled "Send mail..." so the user picks the app each time instead
        // of a default being used silently.
        sNeActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void moreGamesPress(String sVal) {
        final String sTag_store = "google_play";
        // The config key is built from sVal with the store tag fixed to google_play; for example
        // sVal "main" reads moregames_url.main.google_play, and whatever string the config returns
        // is parsed as the URI without checks.
        String sURLInfo = Callback.getConfigInfo("moregames_url." + sVal + "." + sTag_store);
        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURLInfo));
        sNeActivity.startActivity(rIntent);
    }

    /**
     * Only logs; no rating flow is started.
     */
    public void ratePress() {
        Log.d(TAG, "ratePress");
    }

    public boolean isFullBought() {
        // The full version counts as owned when PurchaseController reports the buy-wall product
        // purchased or when DebugPurchase reports its own purchase, so testBuyPress alone is
        // enough to make this true.
        return PurchaseController.getInstance().isBuyWallPurchased() || isTestBought();
    }

    public boolean isTestBought() {
        return DebugPurchase.getInstance().isBought();
    }

    public boolean isRatedFunc() {
        // Always reports not rated.
        return false;
    }

    public String getStringResourceByName(String aString) {
        String packageName = sNeActivity.getPackageName();
        // getIdentifier returns 0 when no string resource has that name in this package, and
        // getString(0) then throws Resources.NotFoundException, so callers get a value only for
        // names that exist.
        int resId = sNeActivity.getResources().getIdentifier(aString, "string", packageName);
        return sNeActivity.getString(resId);
    }

    public void firstLaunch() {

    }

    /**
     * Checks connectivity first, then whether billing initialized, and only when both pass starts
     * the purchase through PurchaseController.buy. Both failure paths call Callback.fullHideWait
     * before returning; the success path does not call it in this method.
     */
    public void buyPress() {
        Log.d(TAG, "buyPress");

        // check internet
        if (!this.internetConnection()) {
            // spawn error alert
            Log.d(TAG, "buyPress no internet");
            // The alert is posted to the UI thread, so fullHideWait below runs on the calling
            // thread before the dialog is necessarily on screen.
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from building or showing the dialog is logged and swallowed so
                    // it cannot propagate out of the UI-thread Runnable.
                    try {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_no_internet_connection"),
                                Callback.getStringById("common_cancel"));
                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                }
            });
            Callback.fullHideWait();
            return;
        }

        Log.d(TAG, "getAppstoreName:" + PurchaseController.getStoreName());

        // The field is read directly; when billing did not initialize, the controller's failure
        // dialog is shown instead of attempting a purchase.
        if (PurchaseController.getInstance()._billing_initialize_succeeded)
            PurchaseController.getInstance().buy();
        else {
            Log.e(TAG, "_billing_initialize_succeeded is false");

            PurchaseController.getInstance().purchaseFailedDialog();
            Callback.fullHideWait();
        }
    }

    public void testBuyPress() {

        // Hands the buy-wall SKU to DebugPurchase instead of the store, with no connectivity or
        // billing check; isFullBought counts DebugPurchase.isBought as well, so this path can
        // unlock the full version.
        DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku());
    }

    public void requestPurchaseStateUpdate() {

    }

    /**
     * Reports to Callback.RestorePurchaseCallback on every path. Without network, or when billing
     * did not initialize, a dialog is shown and false is reported along with the current
     * _billing_check_purchase_complete value. Otherwise Callback.GetPortIapPur alone decides: true
     * reports (true, true), false reports false with the completion flag. In the two failure cases
     * the callback runs inside the posted Runnable after the dialog call, so it reaches the game
     * after this method has returned.
     */
    public void restorePurchase() {
        Log.d(TAG, "restorePurchase");

        // check internet
        if (!this.internetConnection()) {
            // spawn error alert
            Log.d(TAG, "restorePurchase no internet");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_no_internet_connection"),
                                Callback.getStringById("common_cancel"));
                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                    // _billing_check_purchase_complete is read when the Runnable runs, not at the
                    // moment restorePurchase was called.
                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
                }
            });
            return;
        }

        // checkEnableInAppPurchase returns the same billing-initialized flag that buyPress reads,
        // so both entry points agree on when purchases are allowed.
        if (!this.checkEnableInAppPurchase()) {
            // spawn error alert
            Log.d(TAG, "restorePurchase no enable InAppPurchase");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_inapp_notallowed"),
                                Callback.getStringById("common_cancel"));
                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
                }
            });
            return;
        }

        // No store query is made here; the restored state comes entirely from GetPortIapPur.
        if (Callback.GetPortIapPur()) {
            Callback.RestorePurchaseCallback(true, true);
        } else {
            Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
        }
    }

    /**
     * Builds a fresh HashMap of fields shared by every analytics event: device id, user id,
     * session count, play time since the activity's start time, a local timestamp and the current
     * profile name. Because each call returns a new map, the logEvents* methods can add
     * event-specific keys without affecting other events.
     */
    public Map<String, Object> getEventParam() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("UUID", sNeActivity.getUDID());
        eventValue.put("user_id", Callback.getUserId());
        eventValue.put("session", Callback.GetCountSession());
        Date dt = Calendar.getInstance().getTime();
        // Milliseconds elapsed between the activity's recorded start time and now.
        long milliseconds = dt.getTime() - sNeActivity.getStartTime().getTime();
        // Worked example: 90,061,000 ms elapsed gives days 1 with 3,661,000 ms left, then hours 1,
        // minutes 1 and seconds 1, so game_time is "1h:1m:1s"; whole days are divided off first
        // and are not part of the string, which keeps hours within 0 to 23.
        long days = milliseconds / (24 * 60 * 60 * 1000);
        milliseconds = milliseconds % (24 * 60 * 60 * 1000);
        long hours = milliseconds / (60 * 60 * 1000);
        milliseconds = milliseconds % (60 * 60 * 1000);
        long minutes = milliseconds / (60 * 1000);
        milliseconds = milliseconds % (60 * 1000);
        long seconds = milliseconds / 1000;
        String sGameTime = hours + "h" + ":" + minutes + "m" + ":" + seconds + "s";
        eventValue.put("game_time", sGameTime);
        // Day.month.year with a 24-hour clock, formatted in the device's default locale and time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        eventValue.put("timestamp", dateFormat.format(dt));
        eventValue.put("profile_name", Callback.GetCurrentProfile());
        return eventValue;
    }

    public String getIPAdress() {
        WifiManager wm = (WifiManager) sNeActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo packs the IPv4 address with the first octet in the lowest byte.
        int ip = wm.getConnectionInfo().getIpAddress();
        // The shifts read the bytes from low to high, so for example the int 0x0100A8C0 is
        // formatted as 192.168.0.1.
        String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        return ipString;
    }

    /**
     * Returns the default locale's language code, for example "de" when the default locale is
     * German; the "en" value is kept only when the runtime reports no available locales at all.
     */
    public String getLang() {

        String sval = "en";

        Locale[] locales = Locale.getAvailableLocales();
        if (locales.length > 0) {
            Locale localeDef = Locale.getDefault();
            sval = localeDef.getLanguage();
        }
        return sval;
    }

    /**
     * Queue of deferred calls consumed by onPlacementContentClosed with the oldest entry at index
     * 0; Vector makes each single add, read or remove synchronized.
     */
    private Vector<PlacementEvent> placementEvents = new Vector<PlacementEvent>();

    /**
     * A recorded call: a method name that RequestType.getType can resolve, plus its arguments in
     * call order. The constructors cover zero to seven arguments and each stores exactly as many
     * as it receives, so the argument count is fixed when the event is built.
     */
    private class PlacementEvent {
        ArrayList<Object> args;
        String funcName;

        // constructors
        public PlacementEvent(String name) {
            args = new ArrayList<Object>();
            funcName = name;
        }

        public PlacementEvent(String name, Object arg1) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
        }

        public PlacementEvent(String name, Object arg1, Object arg2) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
        }

        public PlacementEvent(String name, Object arg1, Object arg2, Object arg3) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
        }

        public PlacementEvent(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
        }

        public PlacementEvent(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
            args.add(arg5);
        }

        public PlacementEvent(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
            args.add(arg5);
            args.add(arg6);
        }

        public PlacementEvent(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
            args = new ArrayList<Object>();
            funcName = name;
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
            args.add(arg5);
            args.add(arg6);
            args.add(arg7);
        }

        public Object get(int n) {
            // Returns the n-th argument counting from 0; an index at or beyond the stored count
            // throws IndexOutOfBoundsException.
            return args.get(n);
        }
    }

    /**
     * Maps method-name strings to constants; each constant's typeValue is spelled exactly like the
     * constant itself, so the name stored in a PlacementEvent must match one of these spellings.
     */
    public enum RequestType {
        logCustomEvent("logCustomEvent"), logEvents("logEvents"), logEventsWithOneParam("logEventsWithOneParam"),
        logEventsWithTwoParam("logEventsWithTwoParam"), logEventsWithThreeParam("logEventsWithThreeParam"),
        logEventsWithFiveParam("logEventsWithFiveParam");

        private String typeValue;

        RequestType(String sType) {
            this.typeValue = sType;
        }

        public String getTypeValue() {
            return typeValue;
        }

        /**
         * Linear search with exact, case-sensitive String.equals; when nothing matches, including
         * a null argument, it throws RuntimeException("unknown type") rather than returning null,
         * so callers must only pass names listed here.
         */
        public static RequestType getType(String sType) {
            for (RequestType type : RequestType.values()) {
                if (type.getTypeValue().equals(sType)) {
                    return type;
                }
            }
            throw new RuntimeException("unknown type");
        }
    }

    /**
     * Last keep-screen-on state applied by AndroidNoSleep: 1 means on and any other value means
     * off; it starts at 0, so the first call with 1 always takes effect.
     */
    public int flagNoSleepAndroid = 0;

    /**
     * Sends a parameterless event for ids 0, 1, 2, 4, 6, 9, 17, 18, 22, 24, 25 and 32; any other
     * id returns without sending and leaves bPlacementStarting unchanged. Nothing is sent until
     * the activity reports its SDKs initialized. Every listed id ends by setting
     * bPlacementStarting, including id 0 when its one-time event had already gone out earlier.
     */
    public void logEvents(int iEvent) {
        Log.d(TAG, "logEvents iEvent = " + iEvent + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        if (!sNeActivity.getSDKInit())
            return;
        // Base fields; eventValue is what AppsFlyer receives, while eventParams below is the
        // string-valued copy for DTDAnalytics.
        Map<String, Object> eventValue = getEventParam();

        final DTDCustomEventParameters eventParams = new DTDCustomEventParameters();
        // eventParams is copied from eventValue here, before the switch, so values each case later
        // puts into eventValue never reach ElteNix on their own; every case adds them to both
        // maps separately.
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            eventParams.add(entry.getKey(), entry.getValue().toString());
        }

        switch (iEvent) {
            case 0: {
                // The MyPreferences file holds both the sendEvent0 once-flag and sMediaSource; a
                // missing sMediaSource reads as an empty string.
                SharedPreferences sharedPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                // The event goes out once: while the stored sendEvent0 flag is still false; it is
                // then written as true.
                if (!(sharedPref.getBoolean("sendEvent0", false))) {
                    String sMediaSource = sharedPref.getString("sMediaSource", "");
                    eventValue.put("mediasource", sMediaSource);
                    // FirstOpen goes to three places: AppsFlyer with the full map plus
                    // mediasource, DTDAnalytics with the copied parameters plus mediasource, and
                    // Firebase Analytics through getAnalytics with only item_id and item_name.
                    AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "FirstOpen", eventValue);

                    eventParams.add("mediasource", sMediaSource);
                    DTDAnalytics.INSTANCE.customEvent("FirstOpen", eventParams);



                    Bundle payload = new Bundle();
                    // item_id is "id-" followed by the package name, for example
                    // "id-com.example.game" for package com.example.game, while item_name is the
                    // bare package name.
                    payload.putString("item_id", "id-" + sNeActivity.getPackageName());
                    payload.putString("item_name", sNeActivity.getPackageName());
                    sNeActivity.getAnalytics().logEvent("FirstOpen", payload);


                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putBoolean("sendEvent0", true);
                    // commit writes synchronously, so the flag is stored before this method
                    // returns and the next call with id 0 skips the whole block.
                    ed.commit();
                }
                break;
            }
            case 1: {

                SharedPreferences sharedPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                String sMediaSource = sharedPref.getString("sMediaSource", "");
                // device_id and firebase_id both carry the value of getAndroidID.
                eventValue.put("device_id", sNeActivity.getAndroidID());
                eventValue.put("ip", getIPAdress());
                eventValue.put("firebase_id", sNeActivity.getAndroidID());
                eventValue.put("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
                eventValue.put("mediasource", sMediaSource);
                eventValue.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext()));

                // The version lookup for the app's own package; on NameNotFoundException the stack
                // trace is logged and game_version is simply absent from both maps while StartGame
                // is still sent.
                try {
                    PackageManager pm = sNeActivity.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
                    // game_version joins name and code with an underscore, for example versionName
                    // "1.2" with versionCode 15 gives "1.2_15"; it goes into eventParams here
                    // because the copy loop ran earlier.
                    eventValue.put("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);
                    eventParams.add("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                }

                DisplayMetrics dm = sNeActivity.getResources().getDisplayMetrics();
                // Screen size in pixels as text, for example "w:1080 h:1920".
                eventValue.put("screen", "w:" + dm.widthPixels + " h:" + dm.heightPixels);

                // API level followed by the release string in brackets, for example "30(11)" for
                // API 30 on release 11.
                eventValue.put("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
                eventValue.put("platform", "android");

                // The Facebook client token is added only to the AppsFlyer map, not to the
                // ElteNix parameters.
                eventValue.put("fb_id",FacebookSdk.getClientToken());
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "StartGame", eventValue);

                // The device fields are re-added to eventParams one by one because the copy loop
                // ran before eventValue received them; fb_id is the only AppsFlyer field left out.
                eventParams.add("device_id", sNeActivity.getAndroidID());
                eventParams.add("ip", getIPAdress());
                eventParams.add("firebase_id", sNeActivity.getAndroidID());
                eventParams.add("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
                eventParams.add("mediasource", sMediaSource);
                eventParams.add("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext()));
                eventParams.add("screen", "w:" + dm.widthPixels + " h:" + dm.heightPixels);
                eventParams.add("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
                eventParams.add("platform", "android");
                DTDAnalytics.INSTANCE.customEvent("StartGame", eventParams);
                break;
            }
            // Ids 2 to 32 below carry only the base fields and send the same event name to both
            // AppsFlyer and DTDAnalytics.
            case 2: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "StartIntro", eventValue);

                DTDAnalytics.INSTANCE.customEvent("StartIntro", eventParams);
                break;
            }
            case 4: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "ShowWindowName", eventValue);

                DTDAnalytics.INSTANCE.customEvent("ShowWindowName", eventParams);
                break;
            }
            case 6: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "PlayDown", eventValue);

                DTDAnalytics.INSTANCE.customEvent("PlayDown", eventParams);
                break;
            }
            case 9: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "CloseRmUnlock", eventValue);

                DTDAnalytics.INSTANCE.customEvent("CloseRmUnlock", eventParams);
                break;
            }
            case 17: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "OpenStrategyGuide", eventValue);

                DTDAnalytics.INSTANCE.customEvent("OpenStrategyGuide", eventParams);
                break;
            }
            case 18: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "ClickTask", eventValue);

                DTDAnalytics.INSTANCE.customEvent("ClickTask", eventParams);
                break;
            }
            case 22: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "EndGame", eventValue);

                DTDAnalytics.INSTANCE.customEvent("EndGame", eventParams);
                break;
            }
            case 24: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "StartBG", eventValue);

                DTDAnalytics.INSTANCE.customEvent("StartBG", eventParams);
                break;
            }
            case 25: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "FinishBG", eventValue);

                DTDAnalytics.INSTANCE.customEvent("FinishBG", eventParams);
                break;
            }
            case 32: {
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "EndContent", eventValue);

                DTDAnalytics.INSTANCE.customEvent("EndContent", eventParams);
                break;
            }
            default:
                return;
        }
        bPlacementStarting = true;
    }

    /**
     * Same SDK gate and base fields as logEvents; sOne is attached under a key chosen per id, or
     * for ids 34 and 35 parsed as a JSON object whose keys are merged in. Unlike logEvents, this
     * method never sets bPlacementStarting. Ids without a case return without sending anything.
     */
    public void logEventsWithOneParam(int iEvent, String sOne) {
        Log.d(TAG, "logEventsWithOneParam iEvent = " + iEvent + "; sOne = " + sOne + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        if (!sNeActivity.getSDKInit())
            return;
        Map<String, Object> eventValue = getEventParam();

        final DTDCustomEventParameters eventParams = new DTDCustomEventParameters();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            eventParams.add(entry.getKey(), entry.getValue().toString());
        }

        switch (iEvent) {
            case 3: {
                // In the single-key cases sOne is stored as an unparsed String in both maps, for
                // example id 3 with "true" sends EndIntro carrying skip=true.
                eventValue.put("skip", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "EndIntro", eventValue);
                eventParams.add("skip", sOne);
                DTDAnalytics.INSTANCE.customEvent("EndIntro", eventParams);
                break;
            }
            case 5: {
                eventValue.put("user_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "EnterName", eventValue);
                eventParams.add("user_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("EnterName", eventParams);
                break;
            }
            case 7: {
                eventValue.put("open_type", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Shop_action", eventValue);
                eventParams.add("open_type", sOne);
                DTDAnalytics.INSTANCE.customEvent("Shop_action", eventParams);
                break;
            }
            case 8: {
                eventValue.put("loc_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Shop_source", eventValue);
                eventParams.add("loc_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("Shop_source", eventParams);
                break;
            }
            case 11: {
                eventValue.put("cutscene_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "StartCutScene", eventValue);
                eventParams.add("cutscene_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("StartCutScene", eventParams);
                break;
            }
            case 13: {
                eventValue.put("loc_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "UnlockLocation", eventValue);
                eventParams.add("loc_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("UnlockLocation", eventParams);
                break;
            }
            case 14: {
                eventValue.put("ho_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "CompleteHO", eventValue);
                eventParams.add("ho_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("CompleteHO", eventParams);
                break;
            }
            case 16: {
                eventValue.put("item_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "GetItem", eventValue);
                eventParams.add("item_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("GetItem", eventParams);
                break;
            }
            case 19: {
                // The hint count travels as the caller's string; no number parsing happens here.
                eventValue.put("hint_used_count", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "ClickHint", eventValue);
                eventParams.add("hint_used_count", sOne);
                DTDAnalytics.INSTANCE.customEvent("ClickHint", eventParams);
                break;
            }
            case 21: {
                // Builds the same device, version, screen and platform fields as StartGame in
                // logEvents, adds prev_sess_click from sOne and sends the result as StartSession.
                SharedPreferences sharedPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                String sMediaSource = sharedPref.getString("sMediaSource", "");
                eventValue.put("device_id", sNeActivity.getAndroidID());
                eventValue.put("ip", getIPAdress());
                eventValue.put("firebase_id", sNeActivity.getAndroidID());
                eventValue.put("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
                eventValue.put("mediasource", sMediaSource);
                eventValue.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext()));

                try {
                    PackageManager pm = sNeActivity.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
                    eventValue.put("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);
                    eventParams.add("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e(TAG, sw.toString());
                }

                DisplayMetrics dm = sNeActivity.getResources().getDisplayMetrics();
                eventValue.put("screen", "w:" + dm.widthPixels + " h:" + dm.heightPixels);

                eventValue.put("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
                eventValue.put("platform", "android");

                // As in StartGame, fb_id goes only into the AppsFlyer map and has no counterpart
                // in eventParams.
                eventValue.put("fb_id",FacebookSdk.getClientToken());

                eventValue.put("prev_sess_click", sOne);

                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "StartSession", eventValue);

                eventParams.add("device_id", sNeActivity.getAndroidID());
                eventParams.add("ip", getIPAdress());
                eventParams.add("firebase_id", sNeActivity.getAndroidID());
                eventParams.add("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
                eventParams.add("mediasource", sMediaSource);
                eventParams.add("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext()));
                eventParams.add("screen", "w:" + dm.widthPixels + " h:" + dm.heightPixels);
                eventParams.add("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
                eventParams.add("platform", "android");
                eventParams.add("prev_sess_click", sOne);
                DTDAnalytics.INSTANCE.customEvent("StartSession", eventParams);
                break;
            }
            case 26: {
                eventValue.put("achiev_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "GotAchievs", eventValue);
                eventParams.add("achiev_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("GotAchievs", eventParams);
                break;
            }
            case 30: {
                eventValue.put("puzzle_completed_id", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "PuzzleCollected", eventValue);
                eventParams.add("puzzle_completed_id", sOne);
                DTDAnalytics.INSTANCE.customEvent("PuzzleCollected", eventParams);
                break;
            }
            case 34: {

                try {
                    // sOne must be the text of a JSON object; each top-level key is merged into
                    // both maps and replaces a base field of the same name in eventValue. For
                    // example {"energy":5,"place":"shop"} adds energy as Integer 5 to the
                    // AppsFlyer map and as "5" to DTDAnalytics. A malformed or non-object string
                    // throws JSONException, which is logged, and neither event is sent.
                    JSONObject jObject = new JSONObject(sOne);
                    Iterator<String> iter = jObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        eventValue.put(key, jObject.get(key));
                        eventParams.add(key, String.valueOf(jObject.get(key)));
                    }
                    AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Lack_of_energy", eventValue);
                    DTDAnalytics.INSTANCE.customEvent("Lack_of_energy", eventParams);
                } catch (JSONException e) {
                    Log.d(TAG, "logEventsWithOneParam id:34 ERROR:" + e.getLocalizedMessage());
                }
                break;
            }
            case 35: {

                try {
                    // Same JSON merge as id 34, sent under the event name Energy.
                    JSONObject jObject = new JSONObject(sOne);
                    Iterator<String> iter = jObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        eventValue.put(key, jObject.get(key));
                        eventParams.add(key, String.valueOf(jObject.get(key)));
                    }
                    AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Energy", eventValue);
                    DTDAnalytics.INSTANCE.customEvent("Energy", eventParams);
                } catch (JSONException e) {
                    Log.d(TAG, "logEventsWithOneParam id:35 ERROR:" + e.getLocalizedMessage());
                }
                break;
            }
            case 36: {
                eventValue.put("user_choise", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Migration", eventValue);
                eventParams.add("user_choise", sOne);
                DTDAnalytics.INSTANCE.customEvent("Migration", eventParams);
                break;
            }
            case 37: {
                eventValue.put("subgame_name", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Enter_subgame", eventValue);
                // Opens a ElteNix progression named sOne; event 38 in logEventsWithFiveParam
                // closes it under the same name.
                DTDAnalytics.INSTANCE.startProgressionEvent(sOne);
                eventParams.add("subgame_name", sOne);
                DTDAnalytics.INSTANCE.customEvent("Enter_subgame", eventParams);
                break;
            }
            case 39: {
                // Ids 39 and 40 pass the progress value through as an unparsed string under
                // separate main and bonus keys.
                eventValue.put("game_progress_main", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "GameProgressMain", eventValue);
                eventParams.add("game_progress_main", sOne);
                DTDAnalytics.INSTANCE.customEvent("GameProgressMain", eventParams);
                break;
            }
            case 40: {
                eventValue.put("game_progress_bonus", sOne);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "GameProgressBonus", eventValue);
                eventParams.add("game_progress_bonus", sOne);
                DTDAnalytics.INSTANCE.customEvent("GameProgressBonus", eventParams);
                break;
            }
            default:
                return;
        }
    }


    /**
     * Handles ids 12, 15, 20, 27 and 33, attaching both strings under per-id keys in both maps.
     * Only id 33 interprets a value, parsing sTwo as an int for DTDAnalytics tutorial calls. Other
     * ids return without sending.
     */
    public void logEventsWithTwoParam(int iEvent, String sOne, String sTwo) {

        Log.d(TAG, "logEventsWithTwoParam iEvent = " + iEvent + "; sOne = " + sOne + "; sTwo = " + sTwo + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        if (!sNeActivity.getSDKInit())
            return;

        Map<String, Object> eventValue = getEventParam();

        final DTDCustomEventParameters eventParams = new DTDCustomEventParameters();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            eventParams.add(entry.getKey(), entry.getValue().toString());
        }

        switch (iEvent) {
            case 12: {
                eventValue.put("cutscene_name", sOne);
                eventValue.put("skip", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "EndCutScene", eventValue);
                eventParams.add("cutscene_name", sOne);
                eventParams.add("skip", sTwo);
                DTDAnalytics.INSTANCE.customEvent("EndCutScene", eventParams);
                break;
            }
            case 15: {
                eventValue.put("mg_name", sOne);
                eventValue.put("skip", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "CompleteMiniGame", eventValue);
                eventParams.add("mg_name", sOne);
                eventParams.add("skip", sTwo);
                DTDAnalytics.INSTANCE.customEvent("CompleteMiniGame", eventParams);
                break;
            }
            case 20: {
                eventValue.put("loc_name_prev", sOne);
                eventValue.put("loc_name_new", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Changelocation", eventValue);
                eventParams.add("loc_name_prev", sOne);
                eventParams.add("loc_name_new", sTwo);
                DTDAnalytics.INSTANCE.customEvent("Changelocation", eventParams);
                break;
            }
            case 27: {
                eventValue.put("paidgame_type", sOne);
                eventValue.put("paidgame_id", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "PlayPG", eventValue);
                eventParams.add("paidgame_type", sOne);
                eventParams.add("paidgame_id", sTwo);
                DTDAnalytics.INSTANCE.customEvent("PlayPG", eventParams);
                break;
            }
            case 33: {
                eventValue.put("step_id", sOne);
                eventValue.put("step_number", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Tutorial", eventValue);

                // Examples: sTwo "16" gives tutorial(0) then tutorial(16), "46" gives tutorial(-2)
                // then tutorial(46), and "5" gives only tutorial(5).
                if (Integer.parseInt(sTwo) == 15) {
                    DTDAnalytics.INSTANCE.tutorial(-1);
                } else if (Integer.parseInt(sTwo)==16 || Integer.parseInt(sTwo)==17)
                {
                    DTDAnalytics.INSTANCE.tutorial(0);
                }else if (Integer.parseInt(sTwo)==46)
                {
                    DTDAnalytics.INSTANCE.tutorial(-2);
                }
                // For steps 15, 16, 17 and 46 an extra tutorial call (-1, 0 or -2) goes out first,
                // followed by this call with the step number itself. A step that is not an integer
                // makes parseInt throw after AppsFlyer has already logged, so neither ElteNix
                // call is made.
                DTDAnalytics.INSTANCE.tutorial(Integer.parseInt(sTwo));


                // The Tutorial custom event follows the tutorial calls, so a non-numeric step also
                // skips it, and the NumberFormatException propagates out of this method to the
                // caller.
                eventParams.add("step_id", sOne);
                eventParams.add("step_number", sTwo);
                DTDAnalytics.INSTANCE.customEvent("Tutorial", eventParams);
                break;
            }
            default:
                return;
        }
    }

    /**
     * Handles ids 28, 29 and 31, storing the three strings unparsed under per-id keys; for example
     * id 28 with "hall", "3", "10" sends ExpRoom with loc_name hall, collectible_found_count 3 and
     * collectible_all_count 10. Other ids return without sending.
     */
    public void logEventsWithThreeParam(int iEvent, String sOne, String sTwo, String sThree) {

        Log.d(TAG, "logEventsWithThreeParam iEvent = " + iEvent + "; sOne = " + sOne + "; sTwo = " + sTwo + "; sThree = " + sThree + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        if (!sNeActivity.getSDKInit())
            return;
        Map<String, Object> eventValue = getEventParam();

        final DTDCustomEventParameters eventParams = new DTDCustomEventParameters();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            eventParams.add(entry.getKey(), entry.getValue().toString());
        }

        switch (iEvent) {

            case 28: {
                eventValue.put("loc_name", sOne);
                eventValue.put("collectible_found_count", sTwo);
                eventValue.put("collectible_all_count", sThree);

                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "ExpRoom", eventValue);

                eventParams.add("loc_name", sOne);
                eventParams.add("collectible_found_count", sTwo);
                eventParams.add("collectible_all_count", sThree);
                DTDAnalytics.INSTANCE.customEvent("ExpRoom", eventParams);
                break;
            }

            case 29: {
                eventValue.put("loc_name", sOne);
                eventValue.put("puzzle_found_count", sTwo);
                eventValue.put("puzzle_all_count", sThree);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "PuzzleInfo", eventValue);

                eventParams.add("loc_name", sOne);
                eventParams.add("puzzle_found_count", sTwo);
                eventParams.add("puzzle_all_count", sThree);
                DTDAnalytics.INSTANCE.customEvent("PuzzleInfo", eventParams);
                break;
            }

            case 31: {
                eventValue.put("secretroom_stage", sOne);
                eventValue.put("secretroom_stage_items_count", sTwo);
                eventValue.put("secretroom_time", sThree);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "SecretRoom", eventValue);

                eventParams.add("secretroom_stage", sOne);
                eventParams.add("secretroom_stage_items_count", sTwo);
                eventParams.add("secretroom_time", sThree);
                DTDAnalytics.INSTANCE.customEvent("SecretRoom", eventParams);
                break;
            }

            default:
                return;
        }
    }

    /**
     * Only id 38 is handled: it reports leaving a subgame to both services and, for minigames,
     * finishes the DTDAnalytics progression started by id 37 in logEventsWithOneParam.
     */
    public void logEventsWithFiveParam(int iEvent, String sOne, String sTwo, String sThree, String sFour, String sFive) {

        Log.d(TAG, "logEventsWithFiveParam iEvent = " + iEvent + "; sOne = " + sOne + "; sTwo = " + sTwo + "; sThree = " + sThree + "; sFour = " + sFour + "; sFive = " + sFive + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);

        if (!sNeActivity.getSDKInit())
            return;
        Map<String, Object> eventValue = getEventParam();

        final DTDCustomEventParameters eventParams = new DTDCustomEventParameters();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            eventParams.add(entry.getKey(), entry.getValue().toString());
        }

        switch (iEvent) {

            case 38: {
                eventValue.put("subgame_name", sOne);
                eventValue.put("subgame_duration", sTwo);
                AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), "Exit_subgame", eventValue);
                // Only when sThree is exactly "mg" is finishProgressionEvent called; sThree must
                // be non-null, and any other value sends just the Exit_subgame custom events.
                if (sThree.compareTo("mg")==0) {
                    DTDFinishProgressionEventParameters mgParams = new DTDFinishProgressionEventParameters();
                    int duration = 0;
                    // sTwo is read as seconds and rounded, for example "12.6" gives 13 and "12.4"
                    // gives 12; a non-numeric string leaves 0, while a null sTwo throws
                    // NullPointerException, which this catch does not handle.
                    try { duration = (int)Math.round(Double.parseDouble(sTwo)); } catch (NumberFormatException nfe) {}
                    mgParams.setDuration(duration);
                    // parseBoolean is true only for "true" in any letter case; every other value,
                    // including null, counts as an unsuccessful completion.
                    mgParams.setSuccessfulCompletion(Boolean.parseBoolean(sFour));
                    Map<String,Long> spent = new HashMap<String, Long>();
                    // Records the cost from Callback.getGetCostSkip, widened to long, as energy
                    // spent under the key Energy.
                    spent.put("Energy", (long)Callback.getGetCostSkip());
                    mgParams.setSpent(spent);
                    // sOne must equal the name given to startProgressionEvent for id 37 so that
                    // the start and finish refer to the same progression.
                    DTDAnalytics.INSTANCE.finishProgressionEvent(sOne, mgParams);
                }
                eventParams.add("subgame_name", sOne);
                eventParams.add("subgame_duration", sTwo);
                DTDAnalytics.INSTANCE.customEvent("Exit_subgame", eventParams);
                break;
            }

            default:
                return;
        }
    }



    public void enableMultitouch(boolean bVal) {
        // Only forwards to EnableMultiTouchAndroid.
        EnableMultiTouchAndroid(bVal);
    }

    /**
     * true sets the window's split-touch flag and false clears it. Each branch also replaces the
     * whole content view with a freshly inflated main_layout.
     */
    public void EnableMultiTouchAndroid(boolean bVal) {

        Log.d(TAG, "EnableMultiTouch bVal = " + bVal);
        if (bVal) {

            Log.d(TAG, "EnableMultiTouch bVal = " + bVal + " addFlag");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
                    sNeActivity.getWindow().getDecorView().getRootView();
                    LayoutInflater li = sNeActivity.getLayoutInflater();
                    View myview = li.inflate(R.layout.main_layout, null);
                    // The view's layout params carry FLAG_SPLIT_TOUCH in this branch and 0 in the
                    // other, matching the window flag; setContentView discards the previous
                    // content view along with any state held in it.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
                    myview.setLayoutParams(params);
                    sNeActivity.setContentView(myview);
                }
            });
        } else {

            Log.d(TAG, "EnableMultiTouch bVal = " + bVal + " cleaRFlag");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
                    sNeActivity.getWindow().getDecorView().getRootView();
                    LayoutInflater li = sNeActivity.getLayoutInflater();
                    View myview = li.inflate(R.layout.main_layout, null);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, 0);
                    myview.setLayoutParams(params);
                    sNeActivity.setContentView(myview);
                }
            });
        }
    }

    /**
     * Acts only on a change of state: 1 turns keep-screen-on on when it is not already on, and any
     * other value turns it off when it is currently on. Example from the initial 0: calls with 1,
     * 1, 0, 0 switch on, do nothing, switch off, do nothing. Each real change also replaces the
     * content view with a newly inflated main_layout.
     */
    public void AndroidNoSleep(int flag) {
        Log.d(TAG, "AndroidNoSleep flag = " + flag + " flagNoSleepAndroid:" + flagNoSleepAndroid);

        if ((flag == 1) && (flag != flagNoSleepAndroid)) {
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    sNeActivity.getWindow().getDecorView().getRootView();
                    LayoutInflater li = sNeActivity.getLayoutInflater();
                    View myview = li.inflate(R.layout.main_layout, null);
                    // Keep-screen-on is set both as a window flag and on the new root view, and
                    // the else branch clears both.
                    myview.setKeepScreenOn(true);
                    sNeActivity.setContentView(myview);
                }
            });

            // The state is recorded on the calling thread before the posted Runnable runs, so a
            // second call made in between already sees the new value and is ignored.
            flagNoSleepAndroid = flag;
        } else if ((flag != 1) && (flagNoSleepAndroid == 1)) {
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    sNeActivity.getWindow().getDecorView().getRootView();
                    LayoutInflater li = sNeActivity.getLayoutInflater();
                    View myview = li.inflate(R.layout.main_layout, null);
                    myview.setKeepScreenOn(false);
                    sNeActivity.setContentView(myview);
                }
            });

            // Stores the value passed, for example 0 or 2; any value other than 1 counts as off
            // for the next call.
            flagNoSleepAndroid = flag;
        }
    }


    public boolean checkEnableInAppPurchase() {
        Log.d(TAG, "checkEnableInAppPurchase Android");
        // The same billing-initialized flag that buyPress checks directly.
        return PurchaseController.getInstance()._billing_initialize_succeeded;
    }

    //GDPR
    public boolean IsGameCanStart() {
        Log.d(TAG, "IsGameCanStart Android");
        // Always lets the game start.
        return true;
    }

    public void GDPRDeleteData() {
        // Only logs; no data is deleted.
        Log.d(TAG, "GDPRDeleteData Android");
    }

    public String GDPRLoadData() {
        Log.d(TAG, "GDPRLoadData Android");
        // The data returned is the AppsFlyer device UID.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity);
    }

    public String GetBuildVersion() {
        Log.d(TAG, "GetBuildVersion Android");
        // Concatenating with an empty string turns the build version into text.
        return "" + NeActivity.getBuildVersion();
    }

    public boolean internetConnection() {
        // Identical in result to isOnline.
        if (!isOnline()) {
            return false;
        }
        return true;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) sNeActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // isConnectedOrConnecting is also true while a connection is still being set up, so a
        // network that is connecting counts as online.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    //SignIn
    public void TrySignIn(String sSource) {

        // Starts sign-in for the provider named by sSource, compared exactly with "fb", "apple"
        // and "google"; any other value does nothing, and sSource must be non-null. Every provider
        // answers later through Callback.sendSignCallBackInfo with a JSON string holding source
        // and result ("complete", "error", or for Facebook also "canceled") plus user fields on
        // success. This method returns before any result exists.
        Log.d(TAG, "TrySignIn sSource:" + sSource);


        try {
            // dataSign is created before the Facebook callbacks and is final so they can capture
            // it; each of them adds its own result to this one object.
            final JSONObject dataSign = new JSONObject();
            dataSign.put("source", sSource);

            if (sSource.compareTo("fb") == 0) {

                // callback on sign-in completed
                LoginManager.getInstance().registerCallback(sNeActivity.getCallbackManager(),
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {


                                Log.d(TAG, "TrySignIn onSuccess sSource:" + sSource);


                                // On success the profile is fetched with a Graph "me" request for
                                // id, name and email, and the complete result is sent only when
                                // that request finishes, so a successful login needs a second
                                // network round trip.
                                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                Log.d(TAG, "TrySignIn onSuccess onCompleted object:" + object.toString());

                                                try {
                                                    dataSign.put("result", "complete");
                                                    // If name, id or email is absent from the Graph
                                                    // response, getString throws JSONException, which is
                                                    // logged, and no callback is sent for this login.
                                                    dataSign.put("name", object.getString("name"));
                                                    dataSign.put("id", object.getString("id"));
                                                    dataSign.put("email", (object.getString("email") != null ? object.getString("email") : "empty"));
                                                    Callback.sendSignCallBackInfo(dataSign.toString());
                                                } catch (JSONException e) {
                                                    Log.d(TAG, "TrySignIn onCompleted source:" + sSource + " ERROR:" + e.toString());
                                                }
                                            }

                                        });
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,name,email");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                Log.d(TAG, "TrySignIn onCancel sSource:" + sSource);
                                try {
                                    dataSign.put("result", "canceled");
                                    Callback.sendSignCallBackInfo(dataSign.toString());
                                } catch (JSONException e) {
                                    Log.d(TAG, "TrySignIn onCancel source:" + sSource + " ERROR:" + e.toString());
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.d(TAG, "TrySignIn onError sSource:" + sSource);
                                try {
                                    dataSign.put("result", "error");
                                    Callback.sendSignCallBackInfo(dataSign.toString());
                                } catch (JSONException e) {
                                    Log.d(TAG, "TrySignIn onError source:" + sSource + " ERROR:" + e.toString());
                                }
                            }
                        });
                // Requests only the public_profile and email read permissions.
                LoginManager.getInstance().logInWithReadPermissions(sNeActivity, Arrays.asList("public_profile", "email"));
            }


            if (sSource.compareTo("apple") == 0) {


                // Apple sign-in goes through Firebase's generic OAuth provider with the provider
                // id "apple.com" and the email and name scopes.
                OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
                ArrayList<String> scopes = new ArrayList<String>() {
                    {
                        add("email");
                        add("name");
                    }
                };

                provider.setScopes(scopes);

                // If an earlier provider flow is still pending, its result is awaited instead of
                // starting a new flow; otherwise startActivityForSignInWithProvider opens the
                // provider's flow. Both paths report through the same two helpers.
                Task<AuthResult> pendingResultTask = sNeActivity.getAuth().getPendingAuthResult();
                if (pendingResultTask != null) {
                    pendingResultTask
                            .addOnSuccessListener(
                                    new OnSuccessListener<AuthResult>() {
                                        @Override
                                        public void onSuccess(AuthResult authResult) {
                                            // User is signed in.
                                            Log.d(TAG, "checkPending:onSuccess:" + authResult);

                                            firebaseAuthWithAppleSendUserInfo(authResult.getUser());

                                        }
                                    })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.w(TAG, "checkPending:onFailure", e);

                                            firebaseAuthWithAppleError();
                                        }
                                    });
                } else {
                    Log.d(TAG, "TrySignIn pending: null");

                    sNeActivity.getAuth()
                            .startActivityForSignInWithProvider( /* activity= */ sNeActivity, provider.build())
                            .addOnSuccessListener(
                                    new OnSuccessListener<AuthResult>() {
                                        @Override
                                        public void onSuccess(AuthResult authResult) {
                                            // Sign-in successful!
                                            Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                            FirebaseUser user = authResult.getUser();

                                            firebaseAuthWithAppleSendUserInfo(user);


                                        }
                                    })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.w(TAG, "activitySignIn:onFailure", e);

                                            firebaseAuthWithAppleError();
                                        }
                                    });
                }
            }

            if (sSource.compareTo("google") == 0) {
                // A Firebase user already present is reported immediately as complete, without
                // showing any sign-in UI.
                if (sNeActivity.getFirebaseCurrentUser() != null) {
                    firebaseAuthWithGoogleSendUserInfo(sNeActivity.getFirebaseCurrentUser());
                } else {
                    Intent signInIntent = sNeActivity.getSingInClient().getSignInIntent();
                    // The chosen account comes back to the activity under request code RC_SIGN_IN
                    // (7); firebaseAuthWithGoogle below takes a Google ID token and completes the
                    // Firebase sign-in.
                    sNeActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn source:" + sSource + " ERROR:" + e.toString());
        }
    }

    /**
     * Builds the Apple success reply; a null display name or email becomes "empty", so both keys
     * are always present. The name key here is username, while the Facebook reply uses name.
     */
    public void firebaseAuthWithAppleSendUserInfo(FirebaseUser user) {
        try {
            JSONObject data = new JSONObject();
            data.put("source", "apple");
            data.put("result", "complete");
            data.put("username", (user.getDisplayName() != null ? user.getDisplayName() : "empty"));
            data.put("id", user.getUid());
            data.put("email", (user.getEmail() != null ? user.getEmail() : "empty"));
            Callback.sendSignCallBackInfo(data.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleSendUserInfo source:apple ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Error reply carrying only source and result, without user fields.
     */
    public void firebaseAuthWithAppleError() {
        try {
            JSONObject data = new JSONObject();
            data.put("source", "apple");
            data.put("result", "error");
            Callback.sendSignCallBackInfo(data.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleError source:apple ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Exchanges a Google ID token for a Firebase credential, passing null as the access token. The
     * completion listener is tied to the activity, so it is not called after the activity has
     * stopped.
     */
    public void firebaseAuthWithGoogle(String id) {

        AuthCredential credential = GoogleAuthProvider.getCredential(id, null);
        sNeActivity.getAuth().signInWithCredential(credential)
                .addOnCompleteListener(sNeActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, send the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            // The user is read back from the auth object after success rather than
                            // from the task result.
                            FirebaseUser user = sNeActivity.getAuth().getCurrentUser();

                            firebaseAuthWithGoogleSendUserInfo(user);

                        } else {
                            // Sign in failed, report the error
                            Log.w(TAG, "signInWithCredential:failure", task.getException());

                            firebaseAuthWithGoogleError();
                        }
                    }
                });
    }

    /**
     * Unlike the Apple helper, null display name or email are passed to put unchanged, and
     * org.json drops a key whose value is null, so those keys can be missing from the reply.
     */
    public void firebaseAuthWithGoogleSendUserInfo(FirebaseUser user) {
        try {
            JSONObject data = new JSONObject();
            data.put("source", "google");
            data.put("result", "complete");
            data.put("username", user.getDisplayName());
            data.put("id", user.getUid());
            data.put("email", user.getEmail());
            Callback.sendSignCallBackInfo(data.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleSendUserInfo source:google ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Error reply for Google, built the same way as the Apple one.
     */
    public void firebaseAuthWithGoogleError() {
        try {
            JSONObject data = new JSONObject();
            data.put("source", "google");
            data.put("result", "error");
            Callback.sendSignCallBackInfo(data.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleError source:google ERROR:" + e.getLocalizedMessage());
        }
    }

    public void SignOut(String sSource) {
        // Only "google" signs out, through FirebaseAuth; "fb" and "apple" are ignored, so a
        // Facebook login session is left as it is.
        if (sSource.compareTo("google") == 0) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    //save photo in gallery
    public void AndroidSaveToPhotos(String sID, byte[] data) throws IOException {
            // Decodes data as an image, re-encodes it as JPEG at quality 85 into the public
            // Pictures directory, then asks the media scanner to index the new file.
            Log.d(TAG, "androidSaveToPhotos sID = " + sID);
            // Keeps only the part after the last '/', for example "gallery/pic01.png" becomes
            // "pic01.png"; an id without '/' is kept whole because lastIndexOf returns -1.
            String sImageID = sID.substring(sID.lastIndexOf('/') + 1);



            try {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                int appname_res_id = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
                // The file name is the app name, an underscore and the id, with ".jpg" appended
                // even when the id already has an extension, giving for example "<app
                // name>_pic01.png.jpg"; an existing file of that name is overwritten.
                String fname = sNeActivity.getResources().getString(appname_res_id) + "_" + sImageID;
                File file = new File(path, fname + ".jpg");
                OutputStream fOut = new FileOutputStream(file);
                InputStream is = new ByteArrayInputStream(data, 0, data.length);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // If data is not a decodable image, decodeStream returns null and the compress
                // call throws NullPointerException, which the catch turns into an IOException.
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                int quality = 85; //0-100
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
                fOut.close();
                // The scan broadcast makes the new file visible to gallery apps without waiting
                // for a full media rescan.
                Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sNeActivity.sendBroadcast(intent);
            } catch (Exception e) {
                Log.d(TAG, "AndroidSaveToPhotos error = " + (e.getMessage() == null ? "AndroidSaveToPhotos failed!" : e.getMessage()));
                Log.e(TAG, "ExternalTools - onCreate:" + (e.getMessage() == null ? "onCreate failed!" : e.getMessage()));
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
                // Every failure is logged with its stack trace and rethrown, an IOException as it
                // is and any other exception wrapped, so callers only need to handle IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }

    }

    /**
     * Writes the bytes unchanged into the public Music directory under the app name plus the id's
     * last path segment and ".mp3"; the content is not checked or converted, and an existing file
     * of that name is overwritten.
     */
    public void AndroidSaveToMusics(String sID, byte[] data) throws IOException {
        Log.d(TAG, "AndroidSaveToMusics sID = " + sID);
        String sMusicID = sID.substring(sID.lastIndexOf('/') + 1);

        try {
            final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();

            int appname_res_id = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
            // Uses "art" as the name prefix when the app-name string comes back null.
            String fname = (sNeActivity.getResources().getString(appname_res_id) != null ? sNeActivity.getResources().getString(appname_res_id) : "art") + "_" + sMusicID;

            File file = new File(path, fname + ".mp3");
            FileOutputStream fOut = new FileOutputStream(file);
            Log.d(TAG, "AndroidSaveToMusics data.length = " + data.length);

            // The whole array is written in one call.
            fOut.write(data);
            fOut.flush();
            fOut.close();
            Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sNeActivity.sendBroadcast(intent);
        } catch (Exception e) {
            Log.d(TAG, "AndroidSaveToMusics error = " + (e.getMessage() == null ? "AndroidSaveToMusics failed!" : e.getMessage()));
            // Same rethrow rule as AndroidSaveToPhotos, but only the message is logged, without a
            // stack trace.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
