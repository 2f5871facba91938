/*
 * Keeps one shared instance that remembers whether the store has reported the last requested
 * product. buy saves the product id, builds a fresh billing client with this object as its
 * listener, and starts the purchase flow once the connection is ready. The store's answer then
 * arrives in onPurchasesUpdated, which sets the flag that isBought reads.
 */
package com.telbelor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * A test purchase through the store: bought only once the store has answered a purchase of that
 * product.
 */
public class DebugPurchase implements PurchasesUpdatedListener {

    private static DebugPurchase sInstance;

    private boolean bBought = false;
    private String mSku;

    public static DebugPurchase getInstance() {
        if (sInstance == null)
            sInstance = new DebugPurchase();
        return sInstance;
    }

    public void buy(final NeActivity neactivity, final String sku) {
        // onPurchasesUpdated matches the store's answer against this id, and a later buy replaces
        // it, so only the last requested product counts.
        mSku = sku;
        final BillingClient billingClient = BillingClient.newBuilder(neactivity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // When setup fails, no flow starts and isBought keeps its current value.
                if (responseCode == BillingClient.BillingResponse.OK)
                    billingClient.launchBillingFlow(neactivity, BillingFlowParams.newBuilder().setSku(sku).build());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isBought() {
        return bBought;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // The flag is only ever set here and never cleared, so one matching purchase keeps
            // isBought true for the life of the instance.
            if (purchase.getSku().equals(mSku))
                bBought = true;
        }
    }
}
