/*
 * Checks the links, the mail intent, and the app and device facts that ExternalTools hands to the
 * engine, with the app started once for each test.
 */
package com.telbelor;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksAndInfoTest extends GameTestBase {
    @Before
    public void start() {
        startApp();
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off Robolectric's queue, so the checks must
        // follow the order of the calls.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksAndMailOpenTheirIntents() {
        tools.openURL("https://example.org/news");
        assertEquals("https://example.org/news", nextStarted().getDataString());
        tools.showPrivacy();
        assertEquals("http://publisher.example/privacy-policy/", nextStarted().getDataString());
        tools.showTerms();
        assertEquals("http://publisher.example/terms-of-use", nextStarted().getDataString());
        // The more-games link is read from Callback.configInfo, so the test puts an entry there
        // before pressing.
        Callback.configInfo.put("moregames_url.cards.google_play", "https://publisher.example/cards");
        tools.moreGamesPress("cards");
        assertEquals("https://publisher.example/cards", nextStarted().getDataString());

        tools.showSupport();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // showSupport wraps the mail intent in a chooser, so the address is read from the inner
        // intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals("en", tools.getLang());
        // These values follow Robolectric's test environment, which gives an English locale, build
        // version 1 and a working network.
        assertEquals("1", tools.GetBuildVersion());
        assertTrue(tools.internetConnection());
        assertTrue(tools.getIPAdress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals("Telbelor", tools.getStringResourceByName("app_name"));
        // GDPRLoadData returns the attribution library's user id for this install, which is not
        // empty here.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), tools.GDPRLoadData());
        assertFalse(tools.GDPRLoadData().isEmpty());
        assertTrue(tools.IsGameCanStart());
        assertFalse(tools.isRatedFunc());
    }
}
