package com.telbelor;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltenix.backend.AnalyticsBackend;
import com.eltenix.push.internal.logic.PushClient;
import com.elephantgames.strangeinvestbecoming.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its users do: the analytics backend stand-in on the address of the app's
 * setting, then NeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Application app;
    protected AnalyticsBackend backend;
    protected NeActivity activity;
    protected ExternalTools tools;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state lasts beyond a single test in the same process, so Firebase apps, the push
        // client, and Callback's lists and counter are reset before the next app start.
        FirebaseApp.clearInstancesForTest();
        PushClient.Companion.setInstance(null);
        Callback.signCallBackInfo.clear();
        Callback.restorePurchaseResults.clear();
        Callback.fullHideWaitCount = 0;
        backend = new AnalyticsBackend(URI.create(app.getString(R.string.eltenix_backend_url)).getPort());
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected NeActivity startApp() {
        // setup takes the activity through create, start and resume, so onCreate has finished
        // before tools is read.
        activity = Robolectric.buildActivity(NeActivity.class).setup().get();
        tools = activity.getExternalTools();
        return activity;
    }

    /** Runs the main looper until the condition holds; the library's threads run meanwhile. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms each, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The events the backend received under that name (custom and progression events). */
    protected List<JSONObject> received(String name) {
        // The lock keeps the backend's threads from adding to the list while the stream reads it.
        synchronized (backend.events) {
            return backend.events.stream().filter(e -> name.equals(e.optString("name"))).collect(Collectors.toList());
        }
    }

    protected long count(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("eltenix.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, null)) {
            // Returns the first column of the first row, or 0 when the query gives no rows.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
