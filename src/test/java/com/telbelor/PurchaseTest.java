/*
 * Drives the in-app purchase paths through tools and checks three things: the dialog shown last,
 * PurchaseController's purchased flag and the static counters on Callback. BillingClient posts
 * every answer to the main looper, so a purchase only settles after ShadowLooper.idleMainLooper().
 * Its store pays a product's next flow only after acceptPaymentForTest, which lets one test see
 * both the unpaid and the paid ending. Owned products stay in the app's preferences, so they
 * outlive a second startApp().
 */
package com.telbelor;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends GameTestBase {
    @Before
    public void start() {
        startApp();
    }

    private void goOffline() {
        // With no active network info, ConnectivityManager reports no connection for the rest of
        // the test. The offline checks below depend on that.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String latestDialogMessage() {
        // Only the most recent dialog is read, so each check must come right after the action that
        // should have raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void buyPressWithoutNetworkShowsTheNoInternetDialog() {
        goOffline();
        tools.buyPress();
        assertEquals("str_no_internet_connection", latestDialogMessage());
        // Even the offline path counts one fullHideWaitCount per press.
        assertEquals(1, Callback.fullHideWaitCount);
    }

    @Test
    public void buyPressEndsUnpaidUnlessTheStorePays() {
        assertTrue(tools.checkEnableInAppPurchase());
        tools.buyPress();
        // BillingClient answers USER_CANCELED through a posted message, so the failure dialog
        // appears only after the looper runs.
        ShadowLooper.idleMainLooper();
        assertFalse(PurchaseController.getInstance().isBuyWallPurchased());
        assertEquals("str_purchase_failed", latestDialogMessage());
        // The count is per press and ignores the outcome: 1 after this unpaid press, 2 after the
        // paid one below.
        assertEquals(1, Callback.fullHideWaitCount);

        // This pays for one flow only. launchBillingFlow removes the SKU from the payable set,
        // stores it as owned in preferences and posts OK with the purchase.
        BillingClient.acceptPaymentForTest(PurchaseController.getInstance().getBuyWallSku());
        tools.buyPress();
        ShadowLooper.idleMainLooper();
        assertTrue(PurchaseController.getInstance().isBuyWallPurchased());
        assertEquals(2, Callback.fullHideWaitCount);

        // The store keeps the purchase: the next start finds it.
        startApp();
        assertTrue(PurchaseController.getInstance().isBuyWallPurchased());
    }

    @Test
    public void testPurchaseIsBoughtOnlyWhenTheStoreSaysSo() {
        // testBuyPress goes through the same buy-wall SKU, so without acceptPaymentForTest it also
        // ends unbought.
        tools.testBuyPress();
        ShadowLooper.idleMainLooper();
        assertFalse(tools.isTestBought());

        BillingClient.acceptPaymentForTest(PurchaseController.getInstance().getBuyWallSku());
        tools.testBuyPress();
        ShadowLooper.idleMainLooper();
        assertTrue(tools.isTestBought());
        // Paying through the test purchase also marks the full purchase bought.
        assertTrue(tools.isFullBought());
    }

    @Test
    public void restorePurchaseReportsEachPathOnce() {
        Callback.portIapPur = true;
        tools.restorePurchase();
        Callback.portIapPur = false;
        tools.restorePurchase();
        // Setting the field directly follows the path for a billing setup that failed, without
        // changing BillingClient.
        PurchaseController.getInstance()._billing_initialize_succeeded = false;
        tools.restorePurchase();
        assertEquals("str_inapp_notallowed", latestDialogMessage());
        goOffline();
        tools.restorePurchase();
        assertEquals("str_no_internet_connection", latestDialogMessage());
        // Trace: the first value follows Callback.portIapPur at the time of the call (true, then
        // false for the rest). The second is true in all four calls, including the two that end in
        // the not-allowed and no-internet dialogs.
        assertEquals(List.of("true,true", "false,true", "false,true", "false,true"), Callback.restorePurchaseResults);
    }
}
