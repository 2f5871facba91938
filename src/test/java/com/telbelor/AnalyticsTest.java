package com.telbelor;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.eltenix.analytics.internal.backend.BackendClient;
import com.eltenix.analytics.internal.services.ConfigService;
import com.eltenix.analytics.internal.services.ReportService;
import com.eltenix.analytics.internal.storage.EventRepository;
import com.eltenix.analytics.internal.storage.StateManager;
import com.elephantgames.strangeinvestbecoming.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.backend.response.BackendIdentifiers;
import app.device.DeviceEnvironment;
import app.device.RootDetector;
import app.device.Size;
import app.sdk.tasks.BackendIdentifierUpdateAction;
import app.storage.db.DatabaseHelper;
import app.storage.db.SqlContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends GameTestBase {
    /**
     * Each parked Runnable performs one network request on the test thread when the test runs it.
     */
    private final List<Runnable> network = new ArrayList<>();
    private StateManager state;
    private EventRepository repository;
    private ReportService reports;

    /** The library's parts joined as DTDAnalytics joins them; the network requests wait in a list. */
    private void joinParts() {
        SQLiteDatabase db = new DatabaseHelper(app, SqlContract.INSTANCE).getWritableDatabase();
        // All parts share one writable database, so rows stored through repository are exactly
        // what ReportService sends.
        state = new StateManager(db, "key");
        state.updateDeviceIdentifiers(1, 1);
        repository = new EventRepository(db);
        reports = new ReportService(repository, state, new BackendClient(app.getString(R.string.eltenix_backend_url)),
                "key", Runnable::run, network::add);
    }

    private void storeEvent(String name) throws Exception {
        repository.insert(state.getActiveUser().getIdKey(), "ce", new JSONObject().put("name", name).toString());
    }

    @Test
    public void sendAskedForDuringASendIsReplayedOnce() throws Exception {
        joinParts();
        storeEvent("first");
        reports.sendReports();
        storeEvent("second");
        // Two more asks while the first request is parked set the pending flag once and queue
        // nothing new, so a single request waits.
        reports.sendReports();
        reports.sendReports();
        assertTrue(reports.getHasPendingSend());
        assertEquals(1, network.size());

        // Running the first request delivers only the event stored before it started. The pending
        // ask is then replayed as exactly one new request, and the flag is cleared.
        network.remove(0).run();
        assertEquals(1, received("first").size());
        assertEquals(1, network.size());
        assertFalse(reports.getHasPendingSend());
        network.remove(0).run();
        assertEquals(1, received("second").size());
        assertTrue(network.isEmpty());
        assertFalse(reports.isSending());
        assertEquals(0, repository.getEvents(state.getActiveUser().getIdKey()).size());
    }

    @Test
    public void failedSendKeepsTheEvents() throws Exception {
        joinParts();
        // With the backend stopped, the parked request fails when it runs.
        backend.stop();
        storeEvent("kept");
        reports.sendReports();
        reports.sendReports();
        network.remove(0).run();
        // The failure ends the send and clears the pending ask, and the event stays stored for a
        // later send.
        assertFalse(reports.isSending());
        assertFalse(reports.getHasPendingSend());
        assertEquals(1, repository.getEvents(state.getActiveUser().getIdKey()).size());
    }

    @Test
    public void configAtStartStoresTheBackendIdForTheActiveUserOnly() throws Exception {
        // The config is set before the app starts, so the first config answer already carries it.
        backend.config = new JSONObject().put("sessionTimeout", 30);
        startApp();
        // count reads the first column of the first row, so this waits for the stored eltenixId
        // itself to equal 1, not for a number of rows.
        await(() -> count("SELECT eltenixId FROM deviceIdentifiers") == 1);
        await(() -> count("SELECT COUNT(*) FROM projects WHERE configuration = '{\"sessionTimeout\":30}'") == 1);
        // The device data went with the request.
        JSONObject device = backend.devices.values().iterator().next();
        assertTrue(device.getInt("width") > 0 && device.getInt("height") > 0);
        assertFalse(device.getBoolean("rooted"));

        joinParts();
        ConfigService config = new ConfigService(state, new BackendClient(""), new DeviceEnvironment(app), "key", Runnable::run, Runnable::run);
        long activeUser = state.getActiveUser().getIdKey();
        // An update for a user other than the active one leaves the backend id at 1; only an
        // update for the active user sets it to 9.
        new BackendIdentifierUpdateAction(config, activeUser + 1, new BackendIdentifiers(9, 9)).invoke();
        assertEquals(1L, (long) state.getBackendId());
        new BackendIdentifierUpdateAction(config, activeUser, new BackendIdentifiers(9, 9)).invoke();
        assertEquals(9L, (long) state.getBackendId());
    }

    @Test
    public void upgradeFromVersionOneKeepsTheTablesAndAddsTheMissing() {
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(app, "eltenix.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, userId INTEGER, code TEXT, eventJson TEXT)");
                db.execSQL("INSERT INTO events (code) VALUES ('old')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The version-1 file is created and closed first, so DatabaseHelper opens an existing
        // older database and has to upgrade it.
        version1.getWritableDatabase();
        version1.close();
        new DatabaseHelper(app, SqlContract.INSTANCE).getWritableDatabase().close();
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE code = 'old'"));
        // The old row must survive, and the tables other than SQLite's own and android_metadata
        // must reach the helper's full count.
        assertEquals(14, count("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'"));
    }

    @Test
    public void deviceSignsAreRead() {
        // Build tags decide the result here: release-keys reads as not rooted and test-keys as
        // rooted.
        ShadowBuild.setTags("release-keys");
        assertFalse(new RootDetector().isDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(new RootDetector().isDeviceRooted());

        assertFalse(new DeviceEnvironment(app).hasPhoneStatePermission());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(new DeviceEnvironment(app).hasPhoneStatePermission());
        // The comment's own example: 1080x2400 less a 63 status bar and a 126 navigation bar.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 126)).build();
        WindowMetrics metrics = new WindowMetrics(new Rect(0, 0, 1080, 2400), insets);
        // The proxy answers every WindowManager call with the same metrics, and the wrapper below
        // returns the proxy for every service name.
        Object windowManager = Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> metrics);
        Context window = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return windowManager;
            }
        };
        // The width stays 1080 because the insets have no left or right part, and the height is
        // 2400 minus 63 minus 126, which is 2211.
        assertEquals(new Size(1080, 2211), new DeviceEnvironment(window).getScreenSize());
    }
}
