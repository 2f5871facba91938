/*
 * Keeps one shared instance that is tied to NeActivity by init and tracks whether the buy-wall
 * product is owned. A successful connection sets _billing_initialize_succeeded. A successful
 * ownership query then sets _billing_check_purchase_complete, so callers can tell the two stages
 * apart. Both the query and a finished purchase flow go through onPurchases, which sets the
 * ownership flag. Every purchase answer ends the wait indicator, and any answer that isn't a
 * success also shows the failure dialog.
 */
package com.telbelor;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elephantgames.strangeinvestbecoming.R;

import java.util.List;

/**
 * The buy-wall purchase through Play Billing. init connects to the store and checks the owned
 * purchases; buy runs a purchase flow of the buy-wall product.
 */
public class PurchaseController implements PurchasesUpdatedListener {

    private static PurchaseController sInstance;

    private final String TAG = "PurchaseController";

    /**
     * True only while the latest connection attempt has succeeded; a disconnect sets it back to
     * false.
     */
    public boolean _billing_initialize_succeeded = false;
    /**
     * Set only after an owned-purchases query returns OK, so it stays false when that query fails.
     */
    public boolean _billing_check_purchase_complete = false;

    private boolean bBuyWallPurchased = false;
    private NeActivity sNeActivity;
    private BillingClient mBillingClient;

    public static PurchaseController getInstance() {
        if (sInstance == null)
            sInstance = new PurchaseController();
        return sInstance;
    }

    public static String getStoreName() {
        return "google_play";
    }

    public void init(NeActivity neactivity) {
        sNeActivity = neactivity;
        // Resetting here makes a second init start from nothing, so isBuyWallPurchased reports
        // false until the new check finds the product.
        _billing_initialize_succeeded = false;
        _billing_check_purchase_complete = false;
        bBuyWallPurchased = false;
        mBillingClient = BillingClient.newBuilder(neactivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "onBillingSetupFinished responseCode = " + responseCode);
                _billing_initialize_succeeded = (responseCode == BillingClient.BillingResponse.OK);
                if (_billing_initialize_succeeded)
                    checkPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                _billing_initialize_succeeded = false;
            }
        });
    }

    private void checkPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponse.OK)
            return;
        onPurchases(result.getPurchasesList());
        _billing_check_purchase_complete = true;
    }

    /**
     * Sets the flag when any purchase carries the buy-wall product id. It returns the flag, not
     * whether this list matched, so once the flag is true it stays true until init, and even an
     * empty list then returns true.
     */
    private boolean onPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(getBuyWallSku()))
                bBuyWallPurchased = true;
        }
        return bBuyWallPurchased;
    }

    public String getBuyWallSku() {
        // The id comes from resources through the activity saved by init, so init must run first.
        return sNeActivity.getString(R.string.buy_wall_sku);
    }

    public boolean isBuyWallPurchased() {
        return bBuyWallPurchased;
    }

    /**
     * The flow's result comes to onPurchasesUpdated, which hides the wait indicator.
     */
    public void buy() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(getBuyWallSku()).build();
        int responseCode = mBillingClient.launchBillingFlow(sNeActivity, params);
        // When the flow cannot start, the purchase ends here: the failure dialog is shown and the
        // wait indicator is hidden.
        if (responseCode != BillingClient.BillingResponse.OK) {
            purchaseFailedDialog();
            Callback.fullHideWait();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated responseCode = " + responseCode);
        // An error code, a null list or a list without the buy-wall product all count as failure;
        // the wait indicator is hidden in every case.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || !onPurchases(purchases))
            purchaseFailedDialog();
        Callback.fullHideWait();
    }

    public void purchaseFailedDialog() {
        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                Callback.getStringById("str_inapp_purchase"),
                Callback.getStringById("str_purchase_failed"),
                Callback.getStringById("common_cancel"));
    }
}
