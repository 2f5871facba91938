package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in: told how a purchase flow ended.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
