/*
 * Drives the app once inside a single Robolectric test method and prints what each step gave. The
 * order matters: the local backend is started and a Play services package is installed, then
 * Callback's static fields are filled, and only then is NeActivity built, so its setup sees all of
 * them. The ExternalTools calls follow, then a bounded wait for answers and backend events, and
 * the backend is stopped last.
 */
package com.telbelor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.eltenix.backend.AnalyticsBackend;
import com.elephantgames.strangeinvestbecoming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, with the analytics backend stand-in on this machine, and plays
 * the game engine's part: it sets the engine's values, calls ExternalTools and prints what came
 * back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend listens on the port of the URL in the eltenix_backend_url resource; if that
        // URL names no port, URI.getPort gives -1.
        AnalyticsBackend backend = new AnalyticsBackend(URI.create(app.getString(R.string.eltenix_backend_url)).getPort());
        backend.start();
        // The device has Google Play services, so the push library registers.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        // The engine's values
        Callback.userId = "player-1";
        Callback.countSession = 3;
        Callback.currentProfile = "Anna";
        Callback.costSkip = 5;
        // The key holds the same "puzzle" name that moreGamesPress gets below; the printed data of
        // the activity that press starts shows which URL it opened.
        Callback.configInfo.put("moregames_url.puzzle.google_play", "https://publisher.example/games/puzzle");

        NeActivity activity = Robolectric.buildActivity(NeActivity.class).setup().get();
        ExternalTools tools = activity.getExternalTools();
        System.out.println("SDKs initialised: " + activity.getSDKInit());
        System.out.println("language: " + tools.getLang() + ", build: " + tools.GetBuildVersion()
                + ", online: " + tools.internetConnection() + ", game can start: " + tools.IsGameCanStart());

        tools.logEvents(0);
        tools.logEventsWithOneParam(37, "garden");
        tools.logEventsWithTwoParam(33, "intro", "15");
        tools.logEventsWithFiveParam(38, "garden", "42.6", "mg", "true", "");

        tools.moreGamesPress("puzzle");
        System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getData());

        tools.TrySignIn("google");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // getNextStartedActivityForResult takes the intent that TrySignIn("google") started, and
        // receiveResult hands it back with RESULT_OK and an idToken extra, as a finished picker
        // would.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("idToken", "google-id-token-of-anna"));
        tools.TrySignIn("apple");

        tools.buyPress();
        tools.restorePurchase();
        tools.AndroidNoSleep(1);
        // The answers come on the main thread, the reports from the library's own threads.
        for (int i = 0; i < 100 && (Callback.signCallBackInfo.size() < 2 || backend.events.size() < 9); i++) {
            // Each round runs the tasks posted to the main looper and then sleeps 20 ms. The wait
            // ends at two sign-in results, one per TrySignIn call, together with nine backend
            // events, or after 100 rounds, which is about 2 s of sleep.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        System.out.println("sign-in results: " + Callback.signCallBackInfo);
        System.out.println("restore results: " + Callback.restorePurchaseResults);
        System.out.println("wait indicator hidden: " + Callback.fullHideWaitCount + " time(s); full version bought: " + tools.isFullBought());
        System.out.println("keep screen on: " + tools.flagNoSleepAndroid);
        System.out.println("events the analytics backend received:");
        // The lock is held for the whole walk, so code that adds to events under the same lock
        // cannot change them during forEach.
        synchronized (backend.events) {
            backend.events.forEach(event -> System.out.println("  " + event));
        }
        backend.stop();
    }
}
